package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

/**
 * Event bus event to retrieve the read count details of the selected announcement.
 */
public class GetReadCountDetailsEvent
{
	private RAnnouncementEventPrimer announcementEvent;

	public GetReadCountDetailsEvent(RAnnouncementEventPrimer announcementEvent)
	{
		this.announcementEvent = announcementEvent;
	}

	public RAnnouncementEventPrimer getAnnouncementEvent()
	{
		return announcementEvent;
	}
}
