/*
 * Reply to a group child load, made from the returned group child primers with their response
 * range or, after a failed call, from the RetrofitError; the superclass stores either.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;

public class LoadGroupChildResponseEvent extends
		AbstractLoadResponseEvent<RGroupChildPrimer>
{

	public LoadGroupChildResponseEvent(List<RGroupChildPrimer> items,
			ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadGroupChildResponseEvent(RetrofitError rE)
	{
		super(rE);
	}
}
