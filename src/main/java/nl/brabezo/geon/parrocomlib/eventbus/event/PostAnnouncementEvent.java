/*
 * Carries an announcement event to post. The class implements Serializable, but serialization only
 * succeeds if the held RAnnouncementEvent is serializable too.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.io.Serializable;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;

/**
 * Event to post current announcementEvent to the REST resource
 */
public class PostAnnouncementEvent implements Serializable
{
	private RAnnouncementEvent announcementEvent;

	public PostAnnouncementEvent(RAnnouncementEvent announcementEvent)
	{
		this.announcementEvent = announcementEvent;
	}

	public RAnnouncementEvent getAnnouncementEvent()
	{
		return this.announcementEvent;
	}
}
