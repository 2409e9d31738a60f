/*
 * Reports a log-off result: it is built with no arguments on success, so getRetrofitError returns
 * null, or with the RetrofitError on failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class LogOffParrnasSysResponseEvent
{
	private RetrofitError retrofitError;

	public LogOffParrnasSysResponseEvent()
	{

	}
	public LogOffParrnasSysResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
