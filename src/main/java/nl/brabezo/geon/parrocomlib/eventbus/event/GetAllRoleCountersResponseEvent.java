/*
 * Carries the list of PRole roles that answers a role-counter request. The list reference is
 * stored and returned unchanged.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.entities.PRole;

public class GetAllRoleCountersResponseEvent
{
	private List<PRole> employmentList;

	public GetAllRoleCountersResponseEvent(List<PRole> employmentList)
	{
		this.employmentList = employmentList;
	}

	public List<PRole> getEmploymentList()
	{
		return employmentList;
	}
}
