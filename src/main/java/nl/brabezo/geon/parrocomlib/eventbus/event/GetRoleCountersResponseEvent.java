/*
 * Reply carrying one PRole and no error field, so this type cannot carry a failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.entities.PRole;

public class GetRoleCountersResponseEvent
{
	private PRole employment;

	public GetRoleCountersResponseEvent(PRole employment)
	{
		this.employment = employment;
	}

	public PRole getEmployment()
	{
		return employment;
	}
}
