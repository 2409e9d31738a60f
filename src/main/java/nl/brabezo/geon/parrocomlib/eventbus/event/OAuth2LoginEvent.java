/*
 * Requests an OAuth2 login with an authorization code, or carries a RetrofitError through
 * AbstractResponseFailedEvent. The account type and the old-account flag are set afterwards
 * through setters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;

public class OAuth2LoginEvent extends AbstractResponseFailedEvent
{
	private String code;
	/**
	 * The type defaults to TEACHER and the old-account flag to false, so callers that need other
	 * values must call the setters before posting.
	 */
	private RAccountType type = RAccountType.TEACHER;
	private boolean oldAccount = false;

	public OAuth2LoginEvent(String code)
	{
		this.code = code;
	}

	public OAuth2LoginEvent(RetrofitError error)
	{
		super(error);
	}

	public String getCode()
	{
		return code;
	}

	public RAccountType getType()
	{
		return type;
	}

	public void setType(RAccountType type)
	{
		this.type = type;
	}

	public void setOldAccount(boolean oldAccount)
	{
		this.oldAccount = oldAccount;
	}

	public boolean isOldAccount()
	{
		return this.oldAccount;
	}
}
