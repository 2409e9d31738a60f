/*
 * Requests chat member suggestions for one chat room primer. The primer is stored as given and
 * returned by getChatRoom.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class GetChatMemberSuggestionsForChatroomEvent
{
	private RetrofitError retrofitError;
	private RChatRoomPrimer chatRoom;

	/**
	 * The chat room is the only value this constructor sets. The primer reference is kept without
	 * copying or checks.
	 */
	public GetChatMemberSuggestionsForChatroomEvent(RChatRoomPrimer chatRoom)
	{
		this.chatRoom = chatRoom;
	}

	public RChatRoomPrimer getChatRoom()
	{
		return chatRoom;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
