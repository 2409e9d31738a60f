/*
 * Adds invite details to a child's group membership: an invite status and an
 * inviteNumberOfGuardians count.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@WriteScope(RGroupChild.class)
public class RGroupChild extends RGroupChildPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until it is set, while the count below starts at 0.
	 */
	private RInviteStatus inviteStatus;

	private int inviteNumberOfGuardians = 0;

	public RInviteStatus getInviteStatus()
	{
		return inviteStatus;
	}

	public void setInviteStatus(RInviteStatus inviteStatus)
	{
		this.inviteStatus = inviteStatus;
	}

	public int getInviteNumberOfGuardians()
	{
		return inviteNumberOfGuardians;
	}

	public void setInviteNumberOfGuardians(int inviteNumberOfGuardians)
	{
		this.inviteNumberOfGuardians = inviteNumberOfGuardians;
	}
}
