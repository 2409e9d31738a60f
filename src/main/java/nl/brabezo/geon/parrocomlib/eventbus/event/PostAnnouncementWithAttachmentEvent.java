package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.io.Serializable;

/**
 * Bus event for posting an announcement with an image attachment
 */
public class PostAnnouncementWithAttachmentEvent<EVENTTYPE extends SendImageEvent> implements Serializable
{
	/**
	 * The wrapped image-send event; its type is fixed by the EVENTTYPE parameter.
	 */
	private EVENTTYPE sendImageEvent;

	public PostAnnouncementWithAttachmentEvent(EVENTTYPE sendImageEvent)
	{
		this.sendImageEvent = sendImageEvent;
	}

	public EVENTTYPE getSendImageEvent()
	{
		return sendImageEvent;
	}
}
