/*
 * Answers a failed-upload query by wrapping a SendChatImageEvent. The same reference is held and
 * returned by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class FailedChatUploadExistsResponseEvent
{
	private SendChatImageEvent sendChatImageEvent;

	public FailedChatUploadExistsResponseEvent(SendChatImageEvent sendChatImageEvent)
	{
		this.sendChatImageEvent = sendChatImageEvent;
	}

	public SendChatImageEvent getSendChatImageEvent()
	{
		return sendChatImageEvent;
	}
}
