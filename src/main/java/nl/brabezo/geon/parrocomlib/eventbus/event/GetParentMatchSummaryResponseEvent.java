/*
 * Reply with the parent migration match summary on success, or the RetrofitError on failure; each
 * constructor sets only its own field, so callers should test the error for null first.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.migration.RParnasSysMigrationMatchSummary;

public class GetParentMatchSummaryResponseEvent
{
	private RetrofitError retrofitError;
	private RParnasSysMigrationMatchSummary parentSummary;

	public GetParentMatchSummaryResponseEvent(RParnasSysMigrationMatchSummary parentSummary)
	{
		this.parentSummary = parentSummary;
	}


	public GetParentMatchSummaryResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RParnasSysMigrationMatchSummary getParentSummary()
	{
		return parentSummary;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
