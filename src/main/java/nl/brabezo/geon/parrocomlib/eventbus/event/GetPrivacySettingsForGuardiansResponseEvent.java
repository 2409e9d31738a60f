/*
 * Subclass of the groups reply that adds nothing but its own type, so a listener can tell a
 * guardian-settings reply from a group one while reading the same fields.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;

public class GetPrivacySettingsForGuardiansResponseEvent extends GetPrivacySettingsForGroupsResponseEvent
{
	public GetPrivacySettingsForGuardiansResponseEvent(List<RPrivacySetting> privacySettings)
	{
		super(privacySettings);
	}

	public GetPrivacySettingsForGuardiansResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}
}
