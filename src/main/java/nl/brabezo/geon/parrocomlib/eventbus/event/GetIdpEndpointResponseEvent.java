/*
 * Reply that holds either the resolved Idp endpoint or the RetrofitError from fetching it.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

/**
 * Event with Idp endpoint provided in result.
 */
public class GetIdpEndpointResponseEvent
{
	/**
	 * Null when the event was built from an error.
	 */
	private Endpoint.Idp idp;

	/**
	 * Null on success; test this first to choose between the two results.
	 */
	private RetrofitError retrofitError;

	public GetIdpEndpointResponseEvent(Endpoint.Idp idp)
	{
		this.idp = idp;
	}

	public GetIdpEndpointResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}


	public Endpoint.Idp getIdp()
	{
		return idp;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
