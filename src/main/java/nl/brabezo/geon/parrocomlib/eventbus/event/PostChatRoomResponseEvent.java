/*
 * Result of posting a chat room: success stores the returned primer, while the failure constructor
 * hands the RetrofitError to the superclass and leaves the primer null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostChatRoomResponseEvent extends AbstractResponseFailedEvent
{
	private RChatRoomPrimer chatRoomPrimer;

	public PostChatRoomResponseEvent(RChatRoomPrimer chatRoomPrimer)
	{
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public PostChatRoomResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
