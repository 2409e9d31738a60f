/*
 * Request event wrapping the child primer whose guardians a handler should fetch; the primer is
 * stored as given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class GetGuardiansForChildEvent
{
	private RChildPrimer childPrimer;

	public GetGuardiansForChildEvent(RChildPrimer childPrimer)
	{
		this.childPrimer = childPrimer;
	}

	public RChildPrimer getChildPrimer()
	{
		return childPrimer;
	}
}
