/*
 * Reply with a child's privacy settings together with the guardian-child primer they belong to, or
 * with the RetrofitError of a failed lookup.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RPrivacySettings;

/**
 * Event with the privacy settings of a child provided in result.
 */
public class GetPrivacySettingsForChildResponseEvent
{
	private RPrivacySettings privacySettings;

	/**
	 * Kept beside the settings so listeners can tell which guardian-child pair they describe; null
	 * when the event was built from an error.
	 */
	private RGuardianChildPrimer guardianChild;

	private RetrofitError retrofitError;

	public GetPrivacySettingsForChildResponseEvent(RPrivacySettings privacySettings,
			RGuardianChildPrimer guardianChild)
	{
		this.privacySettings = privacySettings;
		this.guardianChild = guardianChild;
	}

	/**
	 * Leaves both result fields null, so listeners must check getRetrofitError before reading
	 * them.
	 */
	public GetPrivacySettingsForChildResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RPrivacySettings getPrivacySettings()
	{
		return privacySettings;
	}

	public RGuardianChildPrimer getGuardianChild()
	{
		return guardianChild;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
