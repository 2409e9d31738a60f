/*
 * Reply carrying a list of guardian-child primers as given; it has no error field, so this type
 * can only carry a result and never a failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

public class GetParentRsvpResponseEvent
{
	private List<RGuardianChildPrimer> guardianChildPrimers;

	public GetParentRsvpResponseEvent(final List<RGuardianChildPrimer> guardianChildPrimers)
	{
		this.guardianChildPrimers = guardianChildPrimers;
	}

	public List<RGuardianChildPrimer> getGuardianChildPrimers()
	{
		return guardianChildPrimers;
	}
}
