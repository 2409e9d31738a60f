/*
 * Base person primer with first name, surname and an optional cached avatar url, implementing
 * IRRecipient through getName and getOmschrijving. The copy constructor lets a role start from an
 * identity, and getOmschrijving returns whatever getName builds, so the two always agree.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.util.ArrayList;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.event.IRRecipient;

/**
 * Base form of every person in the contract: the identity itself and the roles (teacher, guardian,
 * child) linked to it.
 */
@OnResource("/identity")
@PrimerFor(RIdentity.class)
public class RIdentityPrimer extends GeonLinkable implements IRRecipient
{
	private static final long serialVersionUID = 1L;

	private String firstname;

	private String surname;

	/**
	 * Null when the person has no avatar; callers then draw one from the name.
	 */
	private String cachedAvatarUrl;

	public RIdentityPrimer()
	{
	}

	/**
	 * Copies the names, avatar and links of the given primer; the copy gets its own list of the
	 * same links, so a role copied this way keeps its "identiteit" link.
	 */
	public RIdentityPrimer(RIdentityPrimer identity)
	{
		// Copies through the setters, so a subclass that overrides one takes part in the copy.
		setFirstname(identity.getFirstname());
		setSurname(identity.getSurname());
		setCachedAvatarUrl(identity.getCachedAvatarUrl());
		// A new ArrayList means adding or removing links on the copy leaves the source list alone,
		// though both lists hold the same Link objects; a null from getLinks would throw
		// NullPointerException here.
		setLinks(new ArrayList<>(identity.getLinks()));
	}

	public String getFirstname()
	{
		return firstname;
	}

	public void setFirstname(String firstname)
	{
		this.firstname = firstname;
	}

	public String getSurname()
	{
		return surname;
	}

	public void setSurname(String surname)
	{
		this.surname = surname;
	}

	public String getCachedAvatarUrl()
	{
		return cachedAvatarUrl;
	}

	public void setCachedAvatarUrl(String cachedAvatarUrl)
	{
		this.cachedAvatarUrl = cachedAvatarUrl;
	}

	/**
	 * Joins first name and surname with one space, skipping a null part: "Jan" and "Smit" give "Jan
	 * Smit", only "Jan" gives "Jan", both null give null.
	 */
	@Override
	public String getName()
	{
		if (getFirstname() == null)
		{
			return getSurname();
		}
		if (getSurname() == null)
		{
			return getFirstname();
		}
		// Empty strings are not skipped, so an empty surname leaves a trailing space.
		return getFirstname() + " " + getSurname();
	}

	@Override
	public String getOmschrijving()
	{
		return getName();
	}
}
