/*
 * Reply holding an RAccount on success or the RetrofitError on failure; each constructor sets one
 * field and leaves the other null, so check the error before reading the account.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.RAccount;

public class GetParnassysGuardianEmailResponseEvent
{
	private RetrofitError retrofitError;
	private RAccount account;

	public GetParnassysGuardianEmailResponseEvent(RAccount account)
	{
		this.account = account;
	}

	public GetParnassysGuardianEmailResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;

	}

	public RAccount getAccount()
	{
		return account;
	}
}
