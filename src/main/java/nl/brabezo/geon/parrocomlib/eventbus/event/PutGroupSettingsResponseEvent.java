/*
 * Result of putting group settings: success carries the returned RGroupSettings, while the
 * RetrofitError constructor passes the error to the superclass and leaves groupSettings null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

public class PutGroupSettingsResponseEvent extends AbstractResponseFailedEvent
{

	private RGroupSettings groupSettings;

	public PutGroupSettingsResponseEvent(RGroupSettings groupSettings)
	{
		this.groupSettings = groupSettings;
	}

	public PutGroupSettingsResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RGroupSettings getGroupSettings()
	{
		return groupSettings;
	}

}
