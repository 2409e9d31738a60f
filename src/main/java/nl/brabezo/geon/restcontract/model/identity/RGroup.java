/*
 * Full group view: the group primer plus its organisation and the list of child memberships in it.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

/**
 * Een groep (koppelvlak deelnemers)
 * 
 * @enduser
 */
@Embeds(ROrganisationPrimer.class)
@WriteScope(RGroup.class)
public class RGroup extends RGroupPrimer
{
	private static final long serialVersionUID = 1L;

	private ROrganisationPrimer organisation;

	/**
	 * Starts as an empty list. The setter stores whatever list it gets, null included, and the
	 * getter returns that same list, so callers can modify it in place.
	 */
	private List<RGroupChildPrimer> children = new ArrayList<RGroupChildPrimer>();

	public List<RGroupChildPrimer> getChildren()
	{
		return children;
	}

	public void setChildren(List<RGroupChildPrimer> children)
	{
		this.children = children;
	}

	public ROrganisationPrimer getOrganisation()
	{
		return organisation;
	}

	public void setOrganisation(ROrganisationPrimer organisation)
	{
		this.organisation = organisation;
	}

}
