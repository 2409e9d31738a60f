/*
 * Reply event carrying a PRole that a handler posts back, returned unchanged by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.entities.PRole;

public class GetEmploymentForIdResponseEvent
{
	private PRole employment;

	public GetEmploymentForIdResponseEvent(PRole employment)
	{
		this.employment = employment;
	}

	public PRole getEmployment()
	{
		return employment;
	}
}
