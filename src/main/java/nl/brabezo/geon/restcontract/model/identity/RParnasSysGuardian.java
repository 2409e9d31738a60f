/*
 * Guardian primer extended with an e-mail string and two independent flags: whether an invite is
 * allowed and whether one was sent.
 */
package nl.brabezo.geon.restcontract.model.identity;

/**
 * A guardian as known in ParnasSys, with the e-mail address an invite would go to.
 */
public class RParnasSysGuardian extends RGuardianPrimer
{
	private static final long serialVersionUID = 1L;

	private String email;

	/**
	 * Both flags default to false: no invite allowed and none sent.
	 */
	private boolean inviteAllowed;

	/**
	 * Nothing ties invited to inviteAllowed; invited can be true while inviteAllowed is false.
	 */
	private boolean invited;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public boolean isInviteAllowed()
	{
		return inviteAllowed;
	}

	public void setInviteAllowed(boolean inviteAllowed)
	{
		this.inviteAllowed = inviteAllowed;
	}

	public boolean isInvited()
	{
		return invited;
	}

	public void setInvited(boolean invited)
	{
		this.invited = invited;
	}
}
