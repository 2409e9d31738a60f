/*
 * Request to load more messages of one chat room. The given messages and request range go to the
 * superclass, and the room primer is kept here and exposed by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadMoreChatMessageEvent extends
		AbstractLoadMoreEvent<RAbstractChatMessage>
{
	private RChatRoomPrimer chatRoomPrimer;

	public LoadMoreChatMessageEvent(RChatRoomPrimer chatRoomPrimer,
			List<RAbstractChatMessage> items, RequestRange requestRange)
	{
		super(items, requestRange);
		this.chatRoomPrimer = chatRoomPrimer;
	}

	public RChatRoomPrimer getChatRoomPrimer()
	{
		return chatRoomPrimer;
	}
}
