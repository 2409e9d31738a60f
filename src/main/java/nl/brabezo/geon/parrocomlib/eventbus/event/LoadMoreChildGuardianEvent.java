/*
 * Request to load more child-guardian primers, with the given list and the request range both
 * handed to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

public class LoadMoreChildGuardianEvent extends
		AbstractLoadMoreEvent<RChildGuardianPrimer>
{

	public LoadMoreChildGuardianEvent(List<RChildGuardianPrimer> items,
			RequestRange requestRange)
	{
		super(items, requestRange);
	}

}
