/*
 * Reply to a child-guardian load, built from the returned primers with their response range on
 * success or from the RetrofitError on failure; the superclass keeps whichever was given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

public class LoadChildGuardianResponseEvent extends
		AbstractLoadResponseEvent<RChildGuardianPrimer>
{
	public LoadChildGuardianResponseEvent(List<RChildGuardianPrimer> items, ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadChildGuardianResponseEvent(RetrofitError rE)
	{
		super(rE);
	}
}
