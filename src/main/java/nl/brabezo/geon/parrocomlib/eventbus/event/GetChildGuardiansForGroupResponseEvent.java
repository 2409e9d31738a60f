/*
 * Result of loading child guardians for a group. The group primer is kept in both outcomes, so
 * each answer stays tied to its group. The other fields depend on which constructor ran.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GetChildGuardiansForGroupResponseEvent
{
	private RGroupPrimer groupPrimer;
	private List<RChildGuardianPrimer> childGuardianPrimers;
	private int position;
	private RetrofitError retrofitError;

	/**
	 * Success path: stores the group, its guardian list and the position, and leaves the error
	 * null.
	 */
	public GetChildGuardiansForGroupResponseEvent(RGroupPrimer groupPrimer, List<RChildGuardianPrimer> childGuardianPrimers, int position)
	{
		this.groupPrimer = groupPrimer;
		this.childGuardianPrimers = childGuardianPrimers;
		this.position = position;
	}

	/**
	 * Failure path: keeps only the group and the error. getChildGuardianPrimers then returns null,
	 * and getPosition returns 0, the int default.
	 */
	public GetChildGuardiansForGroupResponseEvent(RGroupPrimer groupPrimer, RetrofitError retrofitError)
	{
		this.groupPrimer = groupPrimer;
		this.retrofitError = retrofitError;
	}

	public RGroupPrimer getGroupPrimer()
	{
		return groupPrimer;
	}

	public int getPosition()
	{
		return position;
	}

	public List<RChildGuardianPrimer> getChildGuardianPrimers()
	{
		return childGuardianPrimers;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
