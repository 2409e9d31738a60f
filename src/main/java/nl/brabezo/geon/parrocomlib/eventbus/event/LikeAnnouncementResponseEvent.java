/*
 * Result of liking an announcement. Both outcomes keep the announcement, so the handler knows
 * which one the reply concerns.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

/**
 * Response Event for {@link LikeAnnouncementEvent}
 */
public class LikeAnnouncementResponseEvent extends AbstractResponseFailedEvent
{
	private RAnnouncementEventPrimer announcementEvent;

	/**
	 * On the success path the implicit no-argument superclass constructor runs, so no error is
	 * handed to AbstractResponseFailedEvent.
	 */
	public LikeAnnouncementResponseEvent(RAnnouncementEventPrimer announcementEvent)
	{
		this.announcementEvent = announcementEvent;
	}

	public LikeAnnouncementResponseEvent(RetrofitError retrofitError, RAnnouncementEventPrimer announcementEvent)
	{
		// The error is passed to the superclass constructor; this class itself stores only the
		// announcement.
		super(retrofitError);
		this.announcementEvent = announcementEvent;
	}

	public RAnnouncementEventPrimer getAnnouncementEvent()
	{
		return announcementEvent;
	}
}
