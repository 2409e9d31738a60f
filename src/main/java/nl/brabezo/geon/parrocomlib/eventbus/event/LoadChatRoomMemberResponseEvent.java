/*
 * Reply to a chat room member load. One constructor carries the returned members with their
 * response range, and the other carries the RetrofitError of a failed call; both pass straight to
 * the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;

public class LoadChatRoomMemberResponseEvent extends
		AbstractLoadResponseEvent<RChatRoomMember>
{

	public LoadChatRoomMemberResponseEvent(List<RChatRoomMember> items,
			ResponseRange responseRange)
	{
		super(items, responseRange);
	}
	
	public LoadChatRoomMemberResponseEvent(RetrofitError e)
	{
		super(e);
	}

}
