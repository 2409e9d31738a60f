/*
 * Carries the role chosen in reply to an employment selection. The role is stored as given and
 * exposed by one getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.entities.PRole;

public class EmploymentSelectResponseEvent
{
	private PRole employment;

	public EmploymentSelectResponseEvent(PRole employment)
	{
		this.employment = employment;
	}

	public PRole getEmployment()
	{
		return employment;
	}
}
