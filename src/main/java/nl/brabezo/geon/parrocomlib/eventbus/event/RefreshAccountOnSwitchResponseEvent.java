/*
 * Response to the account refresh on switch: the no-argument constructor reports success, and the
 * other stores a RetrofitError that getRetrofitError returns.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class RefreshAccountOnSwitchResponseEvent
{
	private RetrofitError error;

	public RefreshAccountOnSwitchResponseEvent()
	{
	}

	public RefreshAccountOnSwitchResponseEvent(RetrofitError error)
	{
		this.error = error;
	}

	public RetrofitError getRetrofitError()
	{
		return error;
	}
}
