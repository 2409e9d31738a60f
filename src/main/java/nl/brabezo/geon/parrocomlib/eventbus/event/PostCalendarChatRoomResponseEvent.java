/*
 * Reports the outcome of posting a chat room: the chat room primer on success, or the
 * RetrofitError handed to AbstractResponseFailedEvent, which leaves getChatRoomPrimer returning
 * null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostCalendarChatRoomResponseEvent extends AbstractResponseFailedEvent
{
	private RChatRoomPrimer chatRoomPrimer;

	public PostCalendarChatRoomResponseEvent(RChatRoomPrimer chatRoomPrimer)
	{
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public PostCalendarChatRoomResponseEvent(RetrofitError error)
	{
		super(error);
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return this.chatRoomPrimer;
	}
}
