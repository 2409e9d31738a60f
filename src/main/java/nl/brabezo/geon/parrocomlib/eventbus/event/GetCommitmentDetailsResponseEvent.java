/*
 * Result of fetching commitment details. Success stores the list of resource commitment primers.
 * Failure passes the RetrofitError to AbstractResponseFailedEvent and leaves the list null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;

public class GetCommitmentDetailsResponseEvent extends AbstractResponseFailedEvent
{
	private List<RCalendarItemResourceCommitmentPrimer> resourceCommitments;

	/**
	 * No super call is written here, so Java implicitly runs the superclass no-argument
	 * constructor, which must therefore exist.
	 */
	public GetCommitmentDetailsResponseEvent(List<RCalendarItemResourceCommitmentPrimer> resourceCommitments)
	{
		this.resourceCommitments = resourceCommitments;
	}

	public GetCommitmentDetailsResponseEvent(RetrofitError e)
	{
		super(e);
	}

	public List<RCalendarItemResourceCommitmentPrimer> getResourceCommitments()
	{
		return resourceCommitments;
	}
}
