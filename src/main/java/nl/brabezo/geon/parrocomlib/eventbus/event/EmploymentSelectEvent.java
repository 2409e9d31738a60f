/*
 * Requests selecting a role, along with a flag saying whether a response is wanted.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.entities.PRole;

public class EmploymentSelectEvent
{
	private boolean shouldRespond = false;
	private PRole employment;

	/**
	 * This constructor leaves shouldRespond at its initializer value, false.
	 */
	public EmploymentSelectEvent(PRole employment)
	{
		this.employment = employment;
	}

	public EmploymentSelectEvent(PRole employment, boolean shouldRespond)
	{
		this.employment = employment;
		this.shouldRespond = shouldRespond;
	}

	public PRole getEmployment()
	{
		return employment;
	}

	public boolean isShouldRespond()
	{
		return shouldRespond;
	}
}
