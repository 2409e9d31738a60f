/*
 * Requests a load of teacher primers, passing the items, a request range and optionally an
 * ignoreCallback flag to AbstractLoadEvent, and also holds an organisation primer that is set
 * separately.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class LoadTeacherEvent extends AbstractLoadEvent<RTeacherPrimer>
{
	/**
	 * Neither constructor sets this, so it stays null unless setOrganisationPrimer is called
	 * before the event is posted.
	 */
	private ROrganisationPrimer organisationPrimer;

	public LoadTeacherEvent(List<RTeacherPrimer> items, RequestRange requestRange)
	{
		super(items, requestRange);
	}

	public LoadTeacherEvent(List<RTeacherPrimer> items, RequestRange requestRange, boolean ignoreCallback)
	{
		super(items, requestRange, ignoreCallback);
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
