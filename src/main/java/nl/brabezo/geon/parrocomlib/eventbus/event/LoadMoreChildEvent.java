/*
 * Request to load more child primers, passing the given children and the request range straight to
 * the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class LoadMoreChildEvent extends AbstractLoadMoreEvent<RChildPrimer>
{
	public LoadMoreChildEvent(List<RChildPrimer> items, RequestRange requestRange)
	{
		super(items, requestRange);
	}
}
