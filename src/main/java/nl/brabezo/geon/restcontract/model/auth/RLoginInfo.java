/*
 * Login record declared as a logininfo resource under RAccount. It stores the account, the time of
 * the last login, the RLoginMethod used and the user agent string. The fields have no defaults, so
 * any of them may be null until set.
 */
package nl.brabezo.geon.restcontract.model.auth;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

import org.joda.time.DateTime;

@OnResource(under = RAccount.class, value = "logininfo")
public class RLoginInfo extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private RAccount account;

	private DateTime lastLogin;

	private RLoginMethod loginMethod;

	private String userAgent;

	public RLoginMethod getLoginMethod()
	{
		return loginMethod;
	}

	public void setLoginMethod(RLoginMethod loginMethod)
	{
		this.loginMethod = loginMethod;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public RAccount getAccount()
	{
		return account;
	}

	public void setAccount(RAccount account)
	{
		this.account = account;
	}

	public DateTime getLastLogin()
	{
		return lastLogin;
	}

	public void setLastLogin(DateTime lastLogin)
	{
		this.lastLogin = lastLogin;
	}

}
