/*
 * Reports the result of a bulk invite. Only the RetrofitError constructor sets a value, so with
 * either of the other constructors getRetrofitError returns null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;

public class PostBulkInviteesResponseEvent
{
	private RetrofitError retrofitError;

	public PostBulkInviteesResponseEvent(RInvitableGuardians restInviteResult)
	{

	}

	public PostBulkInviteesResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public PostBulkInviteesResponseEvent()
	{
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
