/*
 * Request to load more system news events, forwarding the given items and the request range to the
 * superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

public class LoadMoreSystemNewsEvent extends
		AbstractLoadMoreEvent<RSystemNewsEvent>
{
	public LoadMoreSystemNewsEvent(List<RSystemNewsEvent> items,
			RequestRange requestRange)
	{
		super(items, requestRange);
	}
}
