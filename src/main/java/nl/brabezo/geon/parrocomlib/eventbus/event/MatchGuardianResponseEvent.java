/*
 * Reports a guardian match result: it is built with no arguments for success, leaving
 * getRetrofitError null, or with the RetrofitError on failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class MatchGuardianResponseEvent
{
	private RetrofitError retrofitError;

	public MatchGuardianResponseEvent()
	{
	}

	public MatchGuardianResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
