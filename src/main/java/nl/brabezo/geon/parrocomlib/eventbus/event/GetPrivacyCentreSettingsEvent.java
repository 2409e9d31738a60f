/*
 * Request event carrying the privacy centre settings view model to a handler; the reference is
 * stored and returned as given, so sender and handler work on the same object.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.model.viewmodel.PrivacyCentreSettingsViewModel;

public class GetPrivacyCentreSettingsEvent
{
	private PrivacyCentreSettingsViewModel privacyCentreSettingsViewModel;

	public GetPrivacyCentreSettingsEvent(PrivacyCentreSettingsViewModel privacyCentreSettingsViewModel)
	{
		this.privacyCentreSettingsViewModel = privacyCentreSettingsViewModel;
	}

	public PrivacyCentreSettingsViewModel getPrivacyCentreSettingsViewModel()
	{
		return privacyCentreSettingsViewModel;
	}
}
