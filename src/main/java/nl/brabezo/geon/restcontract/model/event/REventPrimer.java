/*
 * Base of every event resource: creation, last-edit and sort dates plus a deleted flag. Events are
 * compared by sortDate, then by createdAt.
 */
package nl.brabezo.geon.restcontract.model.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

import org.joda.time.DateTime;

@OnResource("event")
@PrimerFor(RAbstractEvent.class)
public abstract class REventPrimer extends GeonLinkable implements Comparable<REventPrimer>
{
	private static final long serialVersionUID = 1L;

	/**
	 * createdAt and sortDate are marked required because compareTo dereferences both without null
	 * checks.
	 */
	@JsonProperty(required = true)
	private DateTime createdAt;

	private DateTime lastEditedAt;

	@JsonProperty(required = true)
	private DateTime sortDate;

	private boolean deleted;

	public DateTime getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(DateTime createdAt)
	{
		this.createdAt = createdAt;
	}

	public DateTime getLastEditedAt()
	{
		return lastEditedAt;
	}

	public void setLastEditedAt(DateTime lastEditedAt)
	{
		this.lastEditedAt = lastEditedAt;
	}

	public DateTime getSortDate()
	{
		return sortDate;
	}

	public void setSortDate(DateTime sortDate)
	{
		this.sortDate = sortDate;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	/**
	 * Sorteert op nieuwste eerst
	 */
	@Override
	public int compareTo(REventPrimer other)
	{
		// Comparing other with this, instead of this with other, reverses the natural order.
		// Example: a sorted Monday and b sorted Tuesday gives a.compareTo(b) > 0, so b comes
		// first.
		int c = other.getSortDate().compareTo(getSortDate());
		if (c != 0)
		{
			return c;
		}

		// Only reached when sort dates are equal; the more recently created event then comes
		// first. Equal values in both fields give 0.
		return other.getCreatedAt().compareTo(getCreatedAt());
	}
}
