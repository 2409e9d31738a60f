/*
 * Reply carrying either the guardians of a group child or the RetrofitError of a failed call; each
 * constructor sets only its own field and leaves the other null for callers to test.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildGuardians;

public class GetGroupChildGuardiansResponseEvent
{
	private RetrofitError retrofitError;

	private RGroupChildGuardians groupChildGuardians;

	public GetGroupChildGuardiansResponseEvent(RGroupChildGuardians groupChildGuardians)
	{
		this.groupChildGuardians = groupChildGuardians;
	}

	public GetGroupChildGuardiansResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RGroupChildGuardians getGroupChildGuardians()
	{
		return groupChildGuardians;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
