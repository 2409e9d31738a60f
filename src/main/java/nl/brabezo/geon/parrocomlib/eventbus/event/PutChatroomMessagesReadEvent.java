/*
 * Request payload naming, by its RChatRoomPrimer, the chat room whose messages are to be marked
 * read.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PutChatroomMessagesReadEvent
{
	private RChatRoomPrimer chatRoomPrimer;

	public PutChatroomMessagesReadEvent(RChatRoomPrimer chatRoomPrimer)
	{
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
