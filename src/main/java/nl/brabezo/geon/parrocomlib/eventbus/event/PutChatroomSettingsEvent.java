/*
 * Request payload for putting chat room settings: the primer identifies the room and
 * RChatRoomSettings holds the new values. Both are fixed in the constructor and have no setters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;

public class PutChatroomSettingsEvent
{
	private RChatRoomPrimer chatRoomPrimer;
	private RChatRoomSettings chatRoomSettings;

	public PutChatroomSettingsEvent(RChatRoomPrimer chatRoomPrimer,
		RChatRoomSettings chatRoomSettings)
	{
		this.chatRoomPrimer = chatRoomPrimer;
		this.chatRoomSettings = chatRoomSettings;
	}

	public RChatRoomSettings getChatRoomSettings()
	{
		return chatRoomSettings;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}

}
