/*
 * Carries a chat room primer to post for a calendar item; it is set at construction and has no
 * setter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostCalendarChatRoomEvent
{
	private RChatRoomPrimer chatRoom;

	public PostCalendarChatRoomEvent(RChatRoomPrimer chatRoom)
	{
		this.chatRoom = chatRoom;
	}

	public RChatRoomPrimer getChatRoom()
	{
		return this.chatRoom;
	}
}
