/*
 * Recipient that addresses a whole group, optionally narrowed to an audience through the target
 * and tagged with an identity. Its actual recipient is the group, and its equality check treats
 * two group recipients as equal when target and group match. getOmschrijving puts the target's
 * phrase before the group name. copyAsSender returns a new instance that keeps the same group,
 * identity and target objects.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.util.Arrays;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

@Embeds( { RGroupPrimer.class, RIdentityPrimer.class })
public class RGroupRecipient extends REventRecipient
{

	private static final long serialVersionUID = 1L;

	private RGroupPrimer group;

	private RRecipientTarget target;

	private RIdentityPrimer identity;

	public RGroupRecipient()
	{
	}

	// Leaves identity null.
	public RGroupRecipient(RGroupPrimer group, RRecipientTarget target)
	{
		this.group = group;
		this.target = target;
	}

	public RGroupRecipient(RGroupPrimer group, RIdentityPrimer identity, RRecipientTarget target)
	{
		this.group = group;
		this.identity = identity;
		this.target = target;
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

	@Override
	public IRRecipient getActualRecipient()
	{
		return getGroup();
	}

	@Override
	public RGroupRecipient copyAsSender()
	{
		return new RGroupRecipient(getGroup(), getIdentity(), getTarget());
	}

	/**
	 * Implementeert {@link Object#equals(Object)} zodat group recipients voor dezelfde groep en
	 * target gelijk zijn.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean b = super.equals(obj);
		// Unlike the parent class, this override compares fields only against another
		// RGroupRecipient, so other recipient types match only through super.equals.
		if (!b && obj instanceof RGroupRecipient)
		{
			RGroupRecipient other = (RGroupRecipient) obj;

			boolean targetsEqual =
				this.getTarget() != null ? this.getTarget().equals(other.getTarget())
						: other.getTarget() == null;
			boolean recipientsEqual =
				this.getActualRecipient() != null ? this.getActualRecipient().equals(
					other.getActualRecipient())
						: other.getActualRecipient() == null;
			return targetsEqual && recipientsEqual;
		}
		return b;
	}

	/**
	 * {@link Object#hashCode()} moet correct zijn gespiegeld aan de implementatie van
	 * {@link Object#equals(Object)} voor de {@link RGroupRecipient}.
	 */
	@Override
	public int hashCode()
	{
		// Built from the same two values equals compares, so equal group recipients hash alike; it
		// gives the same value as Objects.hash over those values.
		return Arrays.hashCode(new Object[] { getTarget(), getActualRecipient() });
	}

	@Override
	public String getOmschrijving()
	{
		// Example: target GUARDIAN on a group named "7B" yields "Alle ouders van 7B". With no
		// target, the parent class returns the plain name, or "-" if there is no group.
		if (getTarget() != null)
		{
			return getTarget().getAanhef() + " " + getName();
		}
		else
		{
			return super.getOmschrijving();
		}
	}
}
