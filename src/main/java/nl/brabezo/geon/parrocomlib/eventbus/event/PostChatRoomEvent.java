/*
 * Request payload carrying the chat room primer to be posted; the single field is set once in the
 * constructor and never changed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostChatRoomEvent
{
	private RChatRoomPrimer chatRoom;

	public PostChatRoomEvent(RChatRoomPrimer chatRoom)
	{
		this.chatRoom = chatRoom;
	}

	public RChatRoomPrimer getChatRoom()
	{
		return chatRoom;
	}

}
