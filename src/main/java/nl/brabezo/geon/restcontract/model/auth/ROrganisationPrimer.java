/*
 * Base form of an organisation, bound to the /organisation resource through @OnResource, that
 * carries its name, its code and its active pricing plan.
 */
package nl.brabezo.geon.restcontract.model.auth;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Een organisatie (school), herkenbaar aan haar code (BRIN).
 */
@OnResource("/organisation")
public class ROrganisationPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String name;

	private String code;

	/**
	 * Het pricing plan dat actief is voor deze organisatie.
	 */
	private RPricingPlan pricingPlan;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public RPricingPlan getPricingPlan()
	{
		return pricingPlan;
	}

	public void setPricingPlan(RPricingPlan pricingPlan)
	{
		this.pricingPlan = pricingPlan;
	}

	/**
	 * getOmschrijving from the base is answered with the name, so it returns null when no name was
	 * set.
	 */
	@Override
	public String getOmschrijving()
	{
		return getName();
	}
}
