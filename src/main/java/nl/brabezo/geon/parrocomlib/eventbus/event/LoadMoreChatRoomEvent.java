/*
 * Request to load more chat room primers, handing the given rooms and the request range to the
 * superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadMoreChatRoomEvent extends AbstractLoadMoreEvent<RChatRoomPrimer>
{
	public LoadMoreChatRoomEvent(List<RChatRoomPrimer> items,
			RequestRange requestRange)
	{
		super(items, requestRange);
	}
}
