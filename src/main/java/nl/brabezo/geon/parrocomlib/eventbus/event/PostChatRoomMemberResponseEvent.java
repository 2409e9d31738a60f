/*
 * Result of posting chat room members: success holds the returned member list, while failure
 * passes the RetrofitError to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;

public class PostChatRoomMemberResponseEvent extends AbstractResponseFailedEvent
{
	private List<RChatRoomMember> chatRoomMembers;

	public PostChatRoomMemberResponseEvent(List<RChatRoomMember> chatRoomMembers)
	{
		this.chatRoomMembers = chatRoomMembers;
	}

	public PostChatRoomMemberResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	/**
	 * Returns the stored list reference itself rather than a copy, and returns null when the event
	 * was built from a RetrofitError.
	 */
	public List<RChatRoomMember> getChatRoomMembers()
	{
		return chatRoomMembers;
	}
}
