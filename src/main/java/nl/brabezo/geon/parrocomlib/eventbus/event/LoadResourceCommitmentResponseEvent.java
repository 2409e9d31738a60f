/*
 * Carries the outcome of loading resource commitment primers on the bus: either the loaded items
 * with an optional response range, or a RetrofitError, each handed unchanged to
 * AbstractLoadResponseEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;

public class LoadResourceCommitmentResponseEvent extends AbstractLoadResponseEvent<RCalendarItemResourceCommitmentPrimer>
{
	/**
	 * For results without range information, so the range that reaches the superclass is null.
	 */
	public LoadResourceCommitmentResponseEvent(List<RCalendarItemResourceCommitmentPrimer> items)
	{
		this(items, null);
	}

	public LoadResourceCommitmentResponseEvent(List<RCalendarItemResourceCommitmentPrimer> items, ResponseRange responseRange)
	{
		super(items, responseRange);
	}

	public LoadResourceCommitmentResponseEvent(RetrofitError error)
	{
		super(error);
	}
}
