/*
 * Abstract base for linkable models that adds a last-modified timestamp and routes the inherited
 * description hook through an overridable getter.
 */
package nl.brabezo.geon.restcontract.model;

import nl.brabezo.cobra.restcontract.model.Linkable;

import org.joda.time.DateTime;

public abstract class GeonLinkable extends Linkable
{
	private static final long serialVersionUID = 1L;

	private DateTime lastModifiedAt;

	public DateTime getLastModifiedAt()
	{
		return lastModifiedAt;
	}

	public void setLastModifiedAt(
		DateTime lastModifiedAt)
	{
		this.lastModifiedAt = lastModifiedAt;
	}

	/**
	 * Final, so subclasses can set their description only by overriding getOmschrijving, which
	 * yields null by default.
	 */
	@Override
	public final String toOmschrijving()
	{
		return getOmschrijving();
	}

	public String getOmschrijving()
	{
		return null;
	}
}
