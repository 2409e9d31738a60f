/*
 * Request payload for putting account settings. The three-argument constructor also carries an
 * email and password, while the one-argument constructor leaves both null, so getEmail and
 * getPassword can return null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;

public class PutAccountSettingsEvent
{
	private RAccountSettings accountSettings;
	private String email;
	private String password;

	public PutAccountSettingsEvent(RAccountSettings accountSettings)
	{
		this.accountSettings = accountSettings;
	}

	public PutAccountSettingsEvent(RAccountSettings accountSettings, String email,
		String password)
	{
		this.accountSettings = accountSettings;
		this.email = email;
		this.password = password;
	}

	public RAccountSettings getAccountSettings()
	{
		return accountSettings;
	}

	public String getEmail()
	{
		return email;
	}

	public String getPassword()
	{
		return password;
	}

}
