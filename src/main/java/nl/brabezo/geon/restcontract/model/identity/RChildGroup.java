/*
 * Extends the child-group primer with the organisation that the group belongs to, exposed through
 * a plain getter and setter.
 */
package nl.brabezo.geon.restcontract.model.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

@WriteScope(RChildGroup.class)
public class RChildGroup extends RChildGroupPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Marked as a required JSON property, but the setter does no check and accepts null.
	 */
	@JsonProperty(required = true)
	private ROrganisationPrimer organisation;

	public ROrganisationPrimer getOrganisation()
	{
		return organisation;
	}

	public void setOrganisation(ROrganisationPrimer organisation)
	{
		this.organisation = organisation;
	}

}
