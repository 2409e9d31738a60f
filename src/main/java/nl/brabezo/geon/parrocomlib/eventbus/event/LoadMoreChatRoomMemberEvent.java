/*
 * Request to load more members of one chat room. The member list and request range go to the
 * superclass first, and then the room primer is stored here and exposed by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadMoreChatRoomMemberEvent extends
		AbstractLoadMoreEvent<RChatRoomMember>
{
	private RChatRoomPrimer chatRoomPrimer;

	public LoadMoreChatRoomMemberEvent(RChatRoomPrimer chatRoomPrimer,
			List<RChatRoomMember> items, RequestRange requestRange)
	{
		super(items, requestRange);
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
