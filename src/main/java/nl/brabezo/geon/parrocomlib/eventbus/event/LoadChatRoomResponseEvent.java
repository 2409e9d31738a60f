/*
 * Reply to a chat room load, built either from the returned room primers and their response range
 * or from the RetrofitError of a failed call; the superclass holds whichever is given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadChatRoomResponseEvent extends
		AbstractLoadResponseEvent<RChatRoomPrimer>
{

	public LoadChatRoomResponseEvent(List<RChatRoomPrimer> items,
			ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadChatRoomResponseEvent(RetrofitError e)
	{
		super(e);
	}
}
