/*
 * Carries the result of a system news load back over the bus: the loaded items with their response
 * range on success, or the RetrofitError on failure, both stored by AbstractLoadResponseEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

public class LoadSystemNewsResponseEvent extends AbstractLoadResponseEvent<RSystemNewsEvent>
{
	public LoadSystemNewsResponseEvent(List<RSystemNewsEvent> items, ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadSystemNewsResponseEvent(RetrofitError error)
	{
		super(error);
	}
}
