/*
 * Carries a group id and the invitable guardians for a bulk invite request, both fixed at
 * construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;

/**
 * Used for bulk inviting guardians of a group.
 */
public class PostBulkInviteesEvent
{
	private RInvitableGuardians invitableGuardians;
	/**
	 * This is a boxed Long, so it may be null, and a handler that unboxes it would then throw a
	 * NullPointerException.
	 */
	private Long groupId;

	public PostBulkInviteesEvent(Long groupId, RInvitableGuardians invitableGuardians)
	{
		this.groupId = groupId;
		this.invitableGuardians = invitableGuardians;
	}

	public RInvitableGuardians getInvitableGuardians()
	{
		return invitableGuardians;
	}

	public Long getGroupId()
	{
		return groupId;
	}
}
