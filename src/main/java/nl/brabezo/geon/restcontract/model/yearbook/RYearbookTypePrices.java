/*
 * Carries one yearbook type's pricing figures (base price, default and maximum page counts and a
 * per-page price) as a REST contract object. It is filled either through the all-fields
 * constructor or by a JSON mapper that uses the no-argument constructor and then the setters. Of
 * its ILinkable methods, only the description does any work; the link and permission calls return
 * null.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.ILinkable;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.auth.Permission;

public class RYearbookTypePrices implements ILinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Jackson metadata marks all five properties as required in the JSON contract.
	 */
	@JsonProperty(required = true)
	private RYearbookType type;

	@JsonProperty(required = true)
	private double basePrice;

	@JsonProperty(required = true)
	private int defaultPageSize;

	@JsonProperty(required = true)
	private int maxPageSize;

	@JsonProperty(required = true)
	private double incrementalPagePrice;

	/**
	 * Leaves type null and the numbers at zero until the setters run, so toOmschrijving must not
	 * be called before a type is set.
	 */
	public RYearbookTypePrices()
	{
	}

	public RYearbookTypePrices(RYearbookType type, double basePrice, int defaultPageSize,
			int maxPageSize, double incrementalPagePrice)
	{
		super();
		this.type = type;
		this.basePrice = basePrice;
		this.defaultPageSize = defaultPageSize;
		this.maxPageSize = maxPageSize;
		this.incrementalPagePrice = incrementalPagePrice;
	}

	public void setType(RYearbookType type)
	{
		this.type = type;
	}

	public RYearbookType getType()
	{
		return type;
	}

	public void setBasePrice(double basePrice)
	{
		this.basePrice = basePrice;
	}

	public double getBasePrice()
	{
		return basePrice;
	}

	public void setDefaultPageSize(int defaultPageSize)
	{
		this.defaultPageSize = defaultPageSize;
	}

	public int getDefaultPageSize()
	{
		return defaultPageSize;
	}

	public void setMaxPageSize(int maxPageSize)
	{
		this.maxPageSize = maxPageSize;
	}

	public int getMaxPageSize()
	{
		return maxPageSize;
	}

	public void setIncrementalPagePrice(double incrementalPagePrice)
	{
		this.incrementalPagePrice = incrementalPagePrice;
	}

	public double getIncrementalPagePrice()
	{
		return incrementalPagePrice;
	}

	@Override
	public String toOmschrijving()
	{
		// Throws NullPointerException when type is null, because toString is called directly on
		// the getter's result.
		return getType().toString();
	}

	@Override
	public Link getLink(String rel)
	{
		// Returns null for any rel, so callers get no link from this object.
		return null;
	}

	@Override
	public List<Permission> getPermissions()
	{
		return null;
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
}
