/*
 * Result of refreshing the identity: success stores the returned RIdentity, while failure hands
 * the RetrofitError to the superclass and leaves the identity null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RIdentity;

public class RefreshIdentityResponseEvent extends AbstractResponseFailedEvent
{
	private RIdentity identity;

	public RefreshIdentityResponseEvent(RIdentity identity)
	{
		this.identity = identity;
	}

	public RefreshIdentityResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RIdentity getIdentity()
	{
		return identity;
	}
}
