/*
 * Reports an OAuth2 login result: the account on success, or the RetrofitError passed to
 * AbstractResponseFailedEvent, in which case getAccount returns null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.RAccount;

public class OAuth2LoginResponseEvent extends AbstractResponseFailedEvent
{
	private RAccount account;

	public OAuth2LoginResponseEvent(RAccount account)
	{
		this.account = account;
	}

	public OAuth2LoginResponseEvent(RetrofitError error)
	{
		super(error);
	}

	public RAccount getAccount()
	{
		return account;
	}
}
