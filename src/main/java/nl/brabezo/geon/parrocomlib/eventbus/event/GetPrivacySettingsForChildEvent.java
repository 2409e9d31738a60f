package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

/**
 * Event bus event to retrieve the privacy settings for a child.
 */
public class GetPrivacySettingsForChildEvent
{
	/**
	 * Identifies the child whose privacy settings are requested.
	 */
	private RGuardianChildPrimer guardianChild;

	public GetPrivacySettingsForChildEvent(RGuardianChildPrimer guardianChild)
	{
		this.guardianChild = guardianChild;
	}

	public RGuardianChildPrimer getGuardianChild()
	{
		return guardianChild;
	}
}
