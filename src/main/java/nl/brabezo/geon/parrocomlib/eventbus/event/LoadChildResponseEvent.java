/*
 * Reply to a child load: either the returned child primers with their response range, or the
 * RetrofitError of a failed call, both stored by the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class LoadChildResponseEvent extends AbstractLoadResponseEvent<RChildPrimer>
{
	public LoadChildResponseEvent(List<RChildPrimer> items,
			ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadChildResponseEvent(RetrofitError rE)
	{
		super(rE);
	}
}
