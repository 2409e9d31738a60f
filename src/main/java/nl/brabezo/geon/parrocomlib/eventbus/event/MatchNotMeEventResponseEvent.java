/*
 * Reports the outcome of a not-me match: success is built with no arguments, so getRetrofitError
 * returns null, while failure carries the RetrofitError.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class MatchNotMeEventResponseEvent
{
	private RetrofitError retrofitError;

	public MatchNotMeEventResponseEvent()
	{
	}

	public MatchNotMeEventResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
