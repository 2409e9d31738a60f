/*
 * Reports the outcome of posting an announcement: on success it holds the announcement event; on
 * failure the RetrofitError goes to AbstractResponseFailedEvent and getAnnouncementEvent returns
 * null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;

/**
 * Response to posting announcement events
 */
public class PostAnnouncementResponseEvent extends AbstractResponseFailedEvent
{
	private RAnnouncementEvent announcementEvent;

	public PostAnnouncementResponseEvent(RAnnouncementEvent announcementEvent)
	{
		this.announcementEvent = announcementEvent;
	}

	public PostAnnouncementResponseEvent(RetrofitError error)
	{
		super(error);
	}

	public RAnnouncementEvent getAnnouncementEvent()
	{
		return this.announcementEvent;
	}
}
