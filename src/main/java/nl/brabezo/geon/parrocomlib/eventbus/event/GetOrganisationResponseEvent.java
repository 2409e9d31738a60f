/*
 * Reply wrapping the organisation primers in a LinkableWrapper on success, or holding the
 * RetrofitError on failure; each constructor sets one field, so the unused getter returns null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

public class GetOrganisationResponseEvent
{
	/**
	 * Null whenever the error constructor was used.
	 */
	private LinkableWrapper<ROrganisationPrimer> organisations;

	private RetrofitError retrofitError;

	public GetOrganisationResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public GetOrganisationResponseEvent(LinkableWrapper<ROrganisationPrimer> organisations)
	{
		this.organisations = organisations;
	}

	public LinkableWrapper<ROrganisationPrimer> getOrganisations()
	{
		return organisations;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
