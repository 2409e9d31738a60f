/*
 * Pairs a yearbook type with a page count and a price as a REST value; the three fields are marked
 * required for JSON, toOmschrijving answers with the type name, and the link and permission
 * members all return null.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.ILinkable;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.auth.Permission;

public class RYearbookPrices implements ILinkable
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RYearbookType type;

	@JsonProperty(required = true)
	private int pages;

	@JsonProperty(required = true)
	private double price;

	public RYearbookPrices()
	{
		super();
	}

	/**
	 * Fills all three fields at once; the no-argument constructor leaves type null and the numbers
	 * at zero.
	 */
	public RYearbookPrices(RYearbookType type, int pages, double price)
	{
		this.type = type;
		this.pages = pages;
		this.price = price;
	}

	public RYearbookType getType()
	{
		return type;
	}

	public void setType(RYearbookType type)
	{
		this.type = type;
	}

	public int getPages()
	{
		return pages;
	}

	public void setPages(int pages)
	{
		this.pages = pages;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	@Override
	public String toOmschrijving()
	{
		// Requires type to be set, since toString is called on it.
		return getType().toString();
	}

	@Override
	public Link koppeling()
	{
		return null;
	}

	@Override
	public Link self()
	{
		return null;
	}

	@Override
	public Link getLink(String rel)
	{
		return null;
	}

	@Override
	public List<Permission> getPermissions()
	{
		return null;
	}

}
