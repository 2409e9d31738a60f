/*
 * Reply for a guardian lookup: success pairs the guardian list with its child primer so listeners
 * can match it to their request, while failure hands the error to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;

public class GetGuardiansForChildResponseEvent extends AbstractResponseFailedEvent
{
	private RChildPrimer childPrimer;

	private List<RGuardianPrimer> guardians;

	/**
	 * Leaves childPrimer and guardians null, so a failed reply cannot say which child it was for.
	 */
	public GetGuardiansForChildResponseEvent(RetrofitError e)
	{
		super(e);
	}

	public GetGuardiansForChildResponseEvent(RChildPrimer childPrimer, List<RGuardianPrimer> guardians)
	{
		this.childPrimer = childPrimer;
		this.guardians = guardians;
	}

	public List<RGuardianPrimer> getGuardians()
	{
		return guardians;
	}

	public RChildPrimer getChildPrimer()
	{
		return childPrimer;
	}
}
