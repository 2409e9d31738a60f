/*
 * Request to load more teacher primers, with the items and request range passed to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class LoadMoreTeacherEvent extends AbstractLoadMoreEvent<RTeacherPrimer>
{
	/**
	 * Not a constructor argument; stays null until setOrganisationPrimer is called after
	 * construction.
	 */
	private ROrganisationPrimer organisationPrimer;

	public LoadMoreTeacherEvent(List<RTeacherPrimer> items, RequestRange requestRange)
	{
		super(items, requestRange);
	}

	public ROrganisationPrimer getOrganisationPrimer()
	{
		return organisationPrimer;
	}

	public void setOrganisationPrimer(ROrganisationPrimer organisationPrimer)
	{
		this.organisationPrimer = organisationPrimer;
	}
}
