/*
 * Teacher primer plus the organisation primer it belongs to, which the class annotations mark as
 * embedded.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;

/**
 * Een leerkracht binnen een organisatie.
 */
@Embeds(ROrganisationPrimer.class)
@WriteScope(RTeacher.class)
public class RTeacher extends RTeacherPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; in this document's test it arrives as a nested object with its own links and
	 * code.
	 */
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
