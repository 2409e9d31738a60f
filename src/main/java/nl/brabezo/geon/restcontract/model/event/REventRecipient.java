/*
 * Abstract recipient of an event, served as "recipient" under the event resource. Subclasses
 * supply the target, the actual recipient and a sender copy. The name and description come from
 * the actual recipient, or "-" when there is none. Two recipients count as equal when super.equals
 * says so or when their target and actual recipient match, and hashCode uses only those two
 * values.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.util.Objects;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

@OnResource(under = RAbstractEvent.class, value = "recipient")
public abstract class REventRecipient extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	public String getName()
	{
		// getActualRecipient is called twice, so it must return the same object each time.
		return getActualRecipient() == null ? "-" : getActualRecipient().getName();
	}

	@Override
	public String getOmschrijving()
	{
		return getName();
	}

	public abstract REventRecipient copyAsSender();

	public abstract IRRecipient getActualRecipient();

	protected abstract RRecipientTarget getTarget();

	/**
	 * Gelijk als super.equals gelijk is, of als target en actual recipient gelijk zijn.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// The subclass fallback also lets different subclasses match if their target and actual
		// recipient are equal.
		boolean b = super.equals(obj);
		if (!b && obj instanceof REventRecipient)
		{
			REventRecipient other = (REventRecipient) obj;

			// Null-aware comparison: two null targets are equal, and null against non-null is not.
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

	@Override
	public int hashCode()
	{
		return Objects.hash(getTarget(), getActualRecipient());
	}
}
