/*
 * Request payload carrying only an RAccountSettings; unlike PutAccountSettingsEvent, it has no
 * separate email or password fields.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;

public class PutAccountSettingsPasswordEvent
{
	private RAccountSettings accountSettings;

	public PutAccountSettingsPasswordEvent(RAccountSettings accountSettings)
	{
		this.accountSettings = accountSettings;
	}

	public RAccountSettings getAccountSettings()
	{
		return accountSettings;
	}
}
