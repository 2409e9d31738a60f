/*
 * Response to a batch timeslot deletion. With a list it carries that resource list; with a
 * RetrofitError the error goes to AbstractResponseFailedEvent and the list stays null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class DeleteTimeslotsResponseEvent extends AbstractResponseFailedEvent
{
	private List<RCalendarItemTimeslotResource> resourcePrimerList;

	public DeleteTimeslotsResponseEvent(List<RCalendarItemTimeslotResource> resourcePrimerList)
	{
		this.resourcePrimerList = resourcePrimerList;
	}

	public DeleteTimeslotsResponseEvent(RetrofitError e)
	{
		super(e);
	}

	public List<RCalendarItemTimeslotResource> getResourcePrimerList()
	{
		return resourcePrimerList;
	}
}
