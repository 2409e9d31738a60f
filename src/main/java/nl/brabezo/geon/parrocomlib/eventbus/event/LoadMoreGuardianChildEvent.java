/*
 * Request to load more children of one guardian, optionally filtered by group ids; both
 * constructors give the superclass a null request range.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

public class LoadMoreGuardianChildEvent extends
		AbstractLoadMoreEvent<RGuardianChildPrimer>
{
	private Long guardianId;

	private List<Long> groupIds;

	public LoadMoreGuardianChildEvent(Long guardianId,
			List<RGuardianChildPrimer> items)
	{
		// Without group ids an empty list is stored rather than null, so getGroupIds does not
		// return null for events built this way.
		this(guardianId, new ArrayList<Long>(), items);
		this.guardianId = guardianId;

	}

	public LoadMoreGuardianChildEvent(Long guardianId, List<Long> groupIds,
			List<RGuardianChildPrimer> items)
	{
		super(items, null);
		this.guardianId = guardianId;
		this.groupIds = groupIds;
	}

	public Long getGuardianId()
	{
		return guardianId;
	}

	public List<Long> getGroupIds()
	{
		return groupIds;
	}
}
