/*
 * Reply to the chat-room search: success sets existingChatrooms and failure sets retrofitError,
 * leaving the other field null, so callers can test getRetrofitError for null to pick the path.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;

public class GetExistingChatroomsWithMembersResponseEvent
{
	private RetrofitError retrofitError;

	private RExistingChatRooms existingChatrooms;

	public GetExistingChatroomsWithMembersResponseEvent(RExistingChatRooms existingChatrooms)
	{
		this.existingChatrooms = existingChatrooms;
	}

	public GetExistingChatroomsWithMembersResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RExistingChatRooms getExistingChatRooms()
	{
		return existingChatrooms;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
