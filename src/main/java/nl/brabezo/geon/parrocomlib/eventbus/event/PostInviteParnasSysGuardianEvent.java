/*
 * Request payload for inviting an RParnasSysGuardian into the group identified by groupId and
 * groupChildId. The ids are boxed Longs, so either may be null, and nothing here checks them.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

public class PostInviteParnasSysGuardianEvent
{
	private Long groupId;
	private Long groupChildId;
	private RParnasSysGuardian parnassysGuardian;

	public PostInviteParnasSysGuardianEvent(Long groupId, Long groupChildId,
		RParnasSysGuardian parnassysGuardian)
	{
		this.groupId = groupId;
		this.groupChildId = groupChildId;
		this.parnassysGuardian = parnassysGuardian;
	}

	public Long getGroupId()
	{
		return groupId;
	}

	public Long getGroupChildId()
	{
		return groupChildId;
	}

	public RParnasSysGuardian getParnassysGuardian()
	{
		return parnassysGuardian;
	}
}
