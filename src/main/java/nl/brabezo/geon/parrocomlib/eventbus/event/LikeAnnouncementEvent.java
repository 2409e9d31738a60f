/*
 * Request to like one announcement, holding that announcement's primer. The primer is set in the
 * constructor and only read afterwards.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

/**
 * Event for liking an announcement
 */
public class LikeAnnouncementEvent
{
	private RAnnouncementEventPrimer announcementEvent;

	public LikeAnnouncementEvent(RAnnouncementEventPrimer announcementEvent)
	{
		this.announcementEvent = announcementEvent;
	}

	public RAnnouncementEventPrimer getAnnouncementEvent()
	{
		return announcementEvent;
	}
}
