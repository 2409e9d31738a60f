/*
 * Request to load announcements for one group, carrying the announcements already held and a
 * lastModifiedSinceOnly flag. The values are set once in the constructor and only read through the
 * getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * Event for loading only the announcements
 */
public class LoadAnnouncementEvent {

	private RGroupPrimer groupPrimer;

	/**
	 * The list is stored as given, not copied, so any later change the caller makes to it is
	 * visible here.
	 */
	private List<RAnnouncementEventPrimer> currentEvents;

	private boolean lastModifiedSinceOnly;

	/**
	 * Defaults the flag to false by delegating to the three-argument constructor. For example, new
	 * LoadAnnouncementEvent(group, list).isLastModifiedSinceOnly() returns false.
	 */
	public LoadAnnouncementEvent(RGroupPrimer groupPrimer,
		List<RAnnouncementEventPrimer> currentEvents) {
		this(groupPrimer, currentEvents, false);
	}

	public LoadAnnouncementEvent(
		RGroupPrimer groupPrimer,
		List<RAnnouncementEventPrimer> currentEvents,
		boolean lastModifiedSinceOnly) {
		this.groupPrimer = groupPrimer;
		this.lastModifiedSinceOnly = lastModifiedSinceOnly;
		this.currentEvents = currentEvents;
	}

	public RGroupPrimer getGroupPrimer() {
		return groupPrimer;
	}

	public List<RAnnouncementEventPrimer> getCurrentEvents() {
		return currentEvents;
	}

	public boolean isLastModifiedSinceOnly() {
		return lastModifiedSinceOnly;
	}
}
