/*
 * Carries the result of a do-not-disturb lookup: the primer on success, or a RetrofitError that
 * the failure constructor passes to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

public class GetDoNotDisturbResponseEvent extends AbstractResponseFailedEvent
{
	/**
	 * Stays null when the error constructor is used, so check for failure first.
	 */
	private RDoNotDisturbPrimer doNotDisturbPrimer;

	public GetDoNotDisturbResponseEvent(RDoNotDisturbPrimer doNotDisturbPrimer)
	{
		this.doNotDisturbPrimer = doNotDisturbPrimer;
	}

	public GetDoNotDisturbResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RDoNotDisturbPrimer getDoNotDisturbPrimer()
	{
		return doNotDisturbPrimer;
	}
}
