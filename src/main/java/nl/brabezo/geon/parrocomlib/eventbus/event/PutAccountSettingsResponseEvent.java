/*
 * Result of putting account settings, with no payload: the no-argument constructor reports
 * success, and the other passes a RetrofitError to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class PutAccountSettingsResponseEvent extends AbstractResponseFailedEvent
{

	public PutAccountSettingsResponseEvent()
	{
		super();
	}

	public PutAccountSettingsResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

}
