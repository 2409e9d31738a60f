/*
 * Request to load more group child primers; its only constructor forwards the given list and
 * request range to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;

public class LoadMoreGroupChildEvent extends
		AbstractLoadMoreEvent<RGroupChildPrimer>
{

	public LoadMoreGroupChildEvent(List<RGroupChildPrimer> items,
			RequestRange requestRange)
	{
		super(items, requestRange);
	}

}
