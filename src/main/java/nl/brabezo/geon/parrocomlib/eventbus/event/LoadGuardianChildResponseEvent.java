/*
 * Reply to a guardian child load, holding either the returned guardian child primers and their
 * response range or the RetrofitError of a failed call, both kept by the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

public class LoadGuardianChildResponseEvent extends
		AbstractLoadResponseEvent<RGuardianChildPrimer>
{

	public LoadGuardianChildResponseEvent(List<RGuardianChildPrimer> items,
			ResponseRange responseRange)
	{
		super(items, responseRange);
	}
	
	public LoadGuardianChildResponseEvent(RetrofitError rE)
	{
		super(rE);
	}

}
