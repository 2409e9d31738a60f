/*
 * Request payload that carries a PrivacyCentreSettingsViewModel to be posted. It holds the same
 * reference the caller passed in, so later changes to that object show through the getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.model.viewmodel.PrivacyCentreSettingsViewModel;

public class PostPrivacyCentreSettingsEvent
{
	private PrivacyCentreSettingsViewModel privacyCentreSettingsViewModel;

	public PostPrivacyCentreSettingsEvent(
		PrivacyCentreSettingsViewModel privacyCentreSettingsViewModel)
	{
		this.privacyCentreSettingsViewModel = privacyCentreSettingsViewModel;
	}

	public PrivacyCentreSettingsViewModel getPrivacyCentreSettingsViewModel()
	{
		return privacyCentreSettingsViewModel;
	}
}
