/*
 * Reports the outcome of a parent log-off: the no-argument constructor signals success and leaves
 * getRetrofitError null, while the other constructor carries the failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

/**
 * Response event for logging off parent
 */
public class LogOffParentResponseEvent
{
	private RetrofitError retrofitError;

	public LogOffParentResponseEvent()
	{

	}
	public LogOffParentResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
