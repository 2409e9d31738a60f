/*
 * Request payload for posting the timeslot resources of a calendar item: the primer identifies the
 * item and the list holds the resources to send.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class PostTimeSlotsEvent
{
	private RCalendarItemPrimer calendarItemPrimer;
	private List<RCalendarItemTimeslotResource> resources;

	public PostTimeSlotsEvent(RCalendarItemPrimer calendarItemPrimer,
		List<RCalendarItemTimeslotResource> resources)
	{
		this.calendarItemPrimer = calendarItemPrimer;
		this.resources = resources;
	}

	public RCalendarItemPrimer getCalendarItemPrimer()
	{
		return calendarItemPrimer;
	}

	/**
	 * Returns the caller's list itself, so adding to or removing from it after construction
	 * changes what this event carries.
	 */
	public List<RCalendarItemTimeslotResource> getResources()
	{
		return resources;
	}
}
