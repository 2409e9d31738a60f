/*
 * Request payload asking for a chat message to be posted, pairing the target room with the
 * message. Because the class is Serializable, both referenced model objects must also be
 * serializable for Java serialization of an instance to succeed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.io.Serializable;

import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class PostChatMessageEvent implements Serializable
{
	private RChatRoomPrimer chatRoom;
	private RAbstractChatMessage chatMessage;

	public PostChatMessageEvent(RChatRoomPrimer chatRoom, RAbstractChatMessage chatMessage)
	{
		this.chatRoom = chatRoom;
		this.chatMessage = chatMessage;
	}

	public RChatRoomPrimer getChatRoom()
	{
		return chatRoom;
	}

	public RAbstractChatMessage getChatMessage()
	{
		return chatMessage;
	}
}
