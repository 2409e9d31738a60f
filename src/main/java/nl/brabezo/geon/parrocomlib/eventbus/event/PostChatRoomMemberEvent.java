/*
 * Request payload for posting a member to a chat room, pairing the room's primer with the
 * RChatRoomMember. Both are fixed at construction and exposed only through getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostChatRoomMemberEvent
{
	private RChatRoomPrimer chatRoomPrimer;
	private RChatRoomMember chatRoomMember;

	public PostChatRoomMemberEvent(RChatRoomPrimer chatRoomPrimer,
		RChatRoomMember chatRoomMember)
	{
		this.chatRoomPrimer = chatRoomPrimer;
		this.chatRoomMember = chatRoomMember;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}

	public RChatRoomMember getChatRoomMember()
	{
		return chatRoomMember;
	}
}
