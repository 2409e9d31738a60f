/*
 * Result of posting a chat message: success keeps the returned RAbstractChatMessage, while failure
 * forwards the RetrofitError to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;

public class PostChatMessageResponseEvent extends AbstractResponseFailedEvent
{
	private RAbstractChatMessage chatMessage;

	public PostChatMessageResponseEvent(RAbstractChatMessage chatMessage)
	{
		this.chatMessage = chatMessage;
	}

	public PostChatMessageResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	/**
	 * Returns null for instances built from a RetrofitError, because that constructor never sets
	 * this field.
	 */
	public RAbstractChatMessage getChatMessage()
	{
		return chatMessage;
	}
}
