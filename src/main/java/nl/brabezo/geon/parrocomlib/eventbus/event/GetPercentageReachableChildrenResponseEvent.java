/*
 * Reply with an RPercentageReachableChildren on success or the RetrofitError on failure; each
 * constructor fills only its own field, so the other getter returns null, and a non-null error
 * marks the failure path.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RPercentageReachableChildren;

public class GetPercentageReachableChildrenResponseEvent
{
	private RetrofitError retrofitError;

	private RPercentageReachableChildren percentageReachableChildren;

	public GetPercentageReachableChildrenResponseEvent(RPercentageReachableChildren percentageReachableChildren)
	{
		this.percentageReachableChildren = percentageReachableChildren;
	}

	public GetPercentageReachableChildrenResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RPercentageReachableChildren getPercentageReachableChildren()
	{
		return percentageReachableChildren;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
