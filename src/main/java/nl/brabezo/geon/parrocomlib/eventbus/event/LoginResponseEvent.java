/*
 * Reports a login result: the success constructor stores the account, while the error constructor
 * hands the RetrofitError to AbstractResponseFailedEvent and leaves getAccount null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.RAccount;

public class LoginResponseEvent extends AbstractResponseFailedEvent
{
	private RAccount account;

	public LoginResponseEvent(RAccount account)
	{
		this.account = account;
	}

	public LoginResponseEvent(RetrofitError error)
	{
		super(error);
	}

	public RAccount getAccount()
	{
		return account;
	}
}
