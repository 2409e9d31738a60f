/*
 * Request to load the children of one guardian, passing the current list and a null range to the
 * superclass. Each constructor stores the guardian id plus at most one extra filter. Group ids
 * come from the form whose middle argument is a list, and an event id comes from the form ending
 * in a Long.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

public class LoadGuardianChildEvent extends
		AbstractLoadEvent<RGuardianChildPrimer>
{
	private Long guardianId;

	private List<Long> groupIds;

	private Long eventId;

	/**
	 * Never set by a constructor; stays null until setAdditional is called.
	 */
	private String additional;

	public LoadGuardianChildEvent(Long guardianId, List<RGuardianChildPrimer> guardianChildren)
	{
		this(guardianId, null, guardianChildren);
		this.guardianId = guardianId;
	}

	public LoadGuardianChildEvent(Long guardianId, List<Long> groupIds,
			List<RGuardianChildPrimer> guardianChildren)
	{
		super(guardianChildren, null);
		this.guardianId = guardianId;
		this.groupIds = groupIds;
	}

	public LoadGuardianChildEvent(Long guardianId,
			List<RGuardianChildPrimer> guardianChildren, Long eventId)
	{
		super(guardianChildren, null);
		this.guardianId = guardianId;
		this.eventId = eventId;
	}

	public Long getGuardianId()
	{
		return guardianId;
	}

	public List<Long> getGroupIds()
	{
		return groupIds;
	}

	public Long getEventId()
	{
		return eventId;
	}

	public String getAdditional()
	{
		return additional;
	}

	public void setAdditional(String additional)
	{
		this.additional = additional;
	}
}
