/*
 * Request payload for putting group settings, pairing the RGroupPrimer that identifies the group
 * with the RGroupSettings to store. Both are set once by the constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

public class PutGroupSettingsEvent
{
	private RGroupPrimer groupPrimer;
	private RGroupSettings groupSettings;

	public PutGroupSettingsEvent(RGroupPrimer groupPrimer, RGroupSettings groupSettings)
	{
		this.groupPrimer = groupPrimer;
		this.groupSettings = groupSettings;
	}

	public RGroupSettings getGroupSettings()
	{
		return groupSettings;
	}

	public RGroupPrimer getGroupPrimer()
	{
		return groupPrimer;
	}

}
