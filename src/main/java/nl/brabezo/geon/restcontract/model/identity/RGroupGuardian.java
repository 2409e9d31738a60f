/*
 * Guardian membership of a group, carrying a linked child-group primer and a muted flag.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@WriteScope(RGroupGuardian.class)
public class RGroupGuardian extends RGroupGuardianPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until it is set; muted defaults to false.
	 */
	private RGroupChildPrimer childGroup;

	private boolean muted;

	public RGroupChildPrimer getChildGroup()
	{
		return childGroup;
	}

	public void setChildGroup(RGroupChildPrimer childGroup)
	{
		this.childGroup = childGroup;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public void setMuted(boolean muted)
	{
		this.muted = muted;
	}
}
