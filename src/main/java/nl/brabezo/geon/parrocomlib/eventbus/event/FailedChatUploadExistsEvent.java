/*
 * Carries the chat room primer for a query about failed chat uploads. The primer is stored and
 * returned as given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class FailedChatUploadExistsEvent
{
	private RChatRoomPrimer chatRoomPrimer;

	public FailedChatUploadExistsEvent(RChatRoomPrimer chatRoomPrimer)
	{
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
