/*
 * Carries the chat room primer for a request about read messages in that room. The primer is
 * returned unchanged.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class GetChatroomMessagesReadEvent
{
	private RChatRoomPrimer chatRoomPrimer;

	public GetChatroomMessagesReadEvent(RChatRoomPrimer chatRoomPrimer)
	{
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
