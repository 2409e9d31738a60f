/*
 * Carries the result of a teacher load: the items with their response range, or the RetrofitError,
 * each passed to AbstractLoadResponseEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class LoadTeacherResponseEvent extends AbstractLoadResponseEvent<RTeacherPrimer>
{
	public LoadTeacherResponseEvent(List items, ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadTeacherResponseEvent(RetrofitError error)
	{
		super(error);
	}
}
