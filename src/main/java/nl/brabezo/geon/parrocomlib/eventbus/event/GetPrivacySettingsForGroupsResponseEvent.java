/*
 * Reply listing privacy settings on success or the RetrofitError on failure, with one field left
 * null per instance; GetPrivacySettingsForGuardiansResponseEvent extends it and reuses both
 * constructors and getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;

public class GetPrivacySettingsForGroupsResponseEvent
{
	private RetrofitError retrofitError;

	private List<RPrivacySetting> privacySettings;

	public GetPrivacySettingsForGroupsResponseEvent(List<RPrivacySetting> privacySettings)
	{
		this.privacySettings = privacySettings;
	}

	public GetPrivacySettingsForGroupsResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}

	public List<RPrivacySetting> getPrivacySettings()
	{
		return privacySettings;
	}
}
