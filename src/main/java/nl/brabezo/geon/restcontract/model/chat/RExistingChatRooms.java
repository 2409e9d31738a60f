package nl.brabezo.geon.restcontract.model.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat rooms of one type that already exist, returned as a group.
 */
public class RExistingChatRooms implements Serializable
{
	private static final long serialVersionUID = 1L;

	private RChatRoomType chatRoomType;

	/**
	 * Starts empty, so the getter never returns null unless null is set.
	 */
	private List<RChatRoomPrimer> existingRooms = new ArrayList<>();

	public RExistingChatRooms()
	{
		super();
	}

	/**
	 * @return the chatRoomType
	 */
	public RChatRoomType getChatRoomType()
	{
		return chatRoomType;
	}

	/**
	 * @param chatRoomType
	 *            the chatRoomType to set
	 */
	public void setChatRoomType(RChatRoomType chatRoomType)
	{
		this.chatRoomType = chatRoomType;
	}

	/**
	 * @return the existingRooms
	 */
	public List<RChatRoomPrimer> getExistingRooms()
	{
		return existingRooms;
	}

	/**
	 * @param existingRooms
	 *            the existingRooms to set
	 */
	public void setExistingRooms(List<RChatRoomPrimer> existingRooms)
	{
		this.existingRooms = existingRooms;
	}

}
