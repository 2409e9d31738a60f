/*
 * Recipient that addresses a child group inside a parent group, optionally with an identity and an
 * audience target. The actual recipient is the child group, so equality and hashing inherited from
 * REventRecipient depend on target and child group only. copyAsSender drops the child group and
 * returns an RGroupRecipient for the parent group, carrying the same identity and target.
 */
package nl.brabezo.geon.restcontract.model.event;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

@Embeds( { RGroupChildPrimer.class, RIdentityPrimer.class })
public class RGroupChildRecipient extends REventRecipient
{

	private static final long serialVersionUID = 1L;

	private RGroupPrimer group;

	private RRecipientTarget target;

	private RGroupChildPrimer childGroup;

	private RIdentityPrimer identity;

	public RGroupChildRecipient()
	{
	}

	// Leaves identity null; use the four-argument form to record one.
	public RGroupChildRecipient(RGroupChildPrimer childGroup, RGroupPrimer group,
		RRecipientTarget target)
	{
		this.group = group;
		this.target = target;
		this.childGroup = childGroup;
	}

	public RGroupChildRecipient(RGroupChildPrimer childGroup, RGroupPrimer group,
		RIdentityPrimer identity, RRecipientTarget target)
	{
		this.group = group;
		this.identity = identity;
		this.target = target;
		this.childGroup = childGroup;
	}

	public RGroupPrimer getGroup()
	{
		return group;
	}

	public void setGroup(RGroupPrimer group)
	{
		this.group = group;
	}

	public RIdentityPrimer getIdentity()
	{
		return identity;
	}

	public void setIdentity(RIdentityPrimer identity)
	{
		this.identity = identity;
	}

	@Override
	public RRecipientTarget getTarget()
	{
		return target;
	}

	public void setTarget(RRecipientTarget target)
	{
		this.target = target;
	}

	public RGroupChildPrimer getChildGroup()
	{
		return childGroup;
	}

	public void setChildGroup(RGroupChildPrimer childGroup)
	{
		this.childGroup = childGroup;
	}

	// The child group, not the parent group, is the recipient, so name and description show the
	// child group's name.
	@Override
	public IRRecipient getActualRecipient()
	{
		return getChildGroup();
	}

	// The copy has a different class from this object and points at the parent group. It shares
	// the group, identity and target objects with this one.
	@Override
	public REventRecipient copyAsSender()
	{
		return new RGroupRecipient(getGroup(), getIdentity(), getTarget());
	}
}
