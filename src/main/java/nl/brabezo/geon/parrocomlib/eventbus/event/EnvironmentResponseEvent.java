/*
 * Reports the result of fetching environments. Each constructor fills only one field and leaves
 * the other null, so a non-null getRetrofitError separates failure from a returned environment
 * list.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class EnvironmentResponseEvent
{
	private List<ParroEnvironment> parroEnvironments;
	private RetrofitError retrofitError;

	public EnvironmentResponseEvent(List<ParroEnvironment> parroEnvironments)
	{
		this.parroEnvironments = parroEnvironments;
	}

	public EnvironmentResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public List<ParroEnvironment> getParroEnvironments()
	{
		return parroEnvironments;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
