/*
 * Carries a request to load the members of one chat room. It pairs the room's primer with the
 * current member list, an optional request range and an all-available flag. All four constructors
 * end in the four-argument one, which hands the list, range and flag to the superclass and then
 * stores the room.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadChatRoomMemberEvent extends
		AbstractLoadEvent<RChatRoomMember>
{
	private RChatRoomPrimer chatRoomPrimer;

	public LoadChatRoomMemberEvent(RChatRoomPrimer chatRoomPrimer, List<RChatRoomMember> items, RequestRange requestRange)
	{
		this(chatRoomPrimer, items, requestRange, false);
	}

	public LoadChatRoomMemberEvent(RChatRoomPrimer chatRoomPrimer, List<RChatRoomMember> items, RequestRange requestRange, boolean allAvailable)
	{
		super(items, requestRange, allAvailable);
		this.chatRoomPrimer = chatRoomPrimer;
	}
	
	public LoadChatRoomMemberEvent(RChatRoomPrimer chatRoomPrimer, List<RChatRoomMember> items)
	{
		// Overloads without a range argument pass null for it, and those without a flag pass
		// false.
		this(chatRoomPrimer, items, null, false);
	}
	
	public LoadChatRoomMemberEvent(RChatRoomPrimer chatRoomPrimer, List<RChatRoomMember> items, boolean allAvailable)
	{
		this(chatRoomPrimer, items, null, allAvailable);
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}

}
