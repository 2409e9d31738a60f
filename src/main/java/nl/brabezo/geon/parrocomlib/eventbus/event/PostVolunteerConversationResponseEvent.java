/*
 * Result of posting a volunteer conversation: success yields the returned RChatRoomPrimer, while
 * failure passes the RetrofitError to the superclass and leaves the primer null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostVolunteerConversationResponseEvent extends AbstractResponseFailedEvent
{
	private RChatRoomPrimer chatRoomPrimer;

	public PostVolunteerConversationResponseEvent(RChatRoomPrimer chatRoomPrimer)
	{
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public PostVolunteerConversationResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
