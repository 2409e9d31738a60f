/*
 * Full form of an interaction event: everything in RChatInteractionEventPrimer plus the chat room
 * it belongs to, declared part of RChatInteractiveMessage.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.PartOf;

@PartOf(RChatInteractiveMessage.class)
public class RChatInteractionEvent extends RChatInteractionEventPrimer
{
	private static final long serialVersionUID = 1L;

	private RChatRoomPrimer chatRoom;

	public RChatInteractionEvent()
	{
		super();
	}

	public RChatRoomPrimer getChatRoom()
	{
		return chatRoom;
	}

	public void setChatRoom(RChatRoomPrimer chatRoom)
	{
		this.chatRoom = chatRoom;
	}

}
