/*
 * Request to look up the guardians for one child, carrying only that child's identity primer, set
 * once in the constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class LoadGuardianForChildEvent
{
	private RIdentityPrimer childIdentity;
	
	public LoadGuardianForChildEvent(RIdentityPrimer childIdentity)
	{
		this.childIdentity = childIdentity;
	}

	public RIdentityPrimer getChildIdentity()
	{
		return childIdentity;
	}
}
