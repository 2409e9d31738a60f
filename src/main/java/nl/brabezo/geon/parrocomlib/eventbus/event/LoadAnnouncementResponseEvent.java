/*
 * Result of an announcement load, holding the loaded announcements and, optionally, the
 * ResponseRange from the reply. There is no error field.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

public class LoadAnnouncementResponseEvent {
	private List<RAnnouncementEventPrimer> announcementEvents;

	private ResponseRange responseRange;

	public LoadAnnouncementResponseEvent(List<RAnnouncementEventPrimer> announcementEvents) {
		this.announcementEvents = announcementEvents;
	}

	/**
	 * Delegates to the one-argument constructor for the list, then adds the range. When the
	 * one-argument form is used, getResponseRange() returns null.
	 */
	public LoadAnnouncementResponseEvent(
		List<RAnnouncementEventPrimer> announcementEvents,
		ResponseRange responseRange) {
		this(announcementEvents);
		this.responseRange = responseRange;
	}

	/**
	 * Returns the announcementEvents field, even though the getter's name differs from the
	 * field's.
	 */
	public List<RAnnouncementEventPrimer> getCurrentAnnouncements() {
		return announcementEvents;
	}

	public ResponseRange getResponseRange() {
		return responseRange;
	}
}
