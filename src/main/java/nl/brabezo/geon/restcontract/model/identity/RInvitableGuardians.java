/*
 * Serializable payload holding invitable guardians grouped per group child, the ids of
 * automatically invited guardians, and a separate count of automatic invites.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The guardians of a group that can be invited, read before and posted back for a bulk invite.
 */
public class RInvitableGuardians implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Group children with the guardians to invite for each.
	 */
	private List<RGroupChildPrimer> invitableGuardians = new ArrayList<>();

	/**
	 * Ids of the guardians that are invited automatically.
	 */
	private List<String> autoInviteGuardianIds = new ArrayList<>();

	/**
	 * Stored on its own, not derived from autoInviteGuardianIds, so the count and that list's size
	 * can differ.
	 */
	private long numberOfAutoInvites;

	public List<RGroupChildPrimer> getInvitableGuardians()
	{
		return invitableGuardians;
	}

	/**
	 * Setters keep the given list itself, so null replaces the empty default and the getter then
	 * returns null.
	 */
	public void setInvitableGuardians(List<RGroupChildPrimer> invitableGuardians)
	{
		this.invitableGuardians = invitableGuardians;
	}

	public List<String> getAutoInviteGuardianIds()
	{
		return autoInviteGuardianIds;
	}

	public void setAutoInviteGuardianIds(List<String> autoInviteGuardianIds)
	{
		this.autoInviteGuardianIds = autoInviteGuardianIds;
	}

	public long getNumberOfAutoInvites()
	{
		return numberOfAutoInvites;
	}

	public void setNumberOfAutoInvites(long numberOfAutoInvites)
	{
		this.numberOfAutoInvites = numberOfAutoInvites;
	}
}
