/*
 * Result of inviting a guardian, kept in its own fields rather than a shared superclass: one
 * constructor sets the error, another the returned guardian.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

public class PostInviteParnasSysGuardianResponseEvent
{
	private RetrofitError retrofitError;
	private RParnasSysGuardian parnasSysGuardian;

	/**
	 * Leaves both fields null, so the event reports completion with neither an error nor a
	 * returned guardian.
	 */
	public PostInviteParnasSysGuardianResponseEvent()
	{
	}

	public PostInviteParnasSysGuardianResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public PostInviteParnasSysGuardianResponseEvent(RParnasSysGuardian parnasSysGuardian)
	{
		this.parnasSysGuardian = parnasSysGuardian;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}

	public RParnasSysGuardian getParnasSysGuardian()
	{
		return parnasSysGuardian;
	}
}
