/*
 * Describes a batch deletion: one calendar item plus a list of timeslot resources. getResourceIds
 * derives the ids of those resources in list order.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class DeleteTimeslotsEvent
{
	private RCalendarItemPrimer calendarItemPrimer;
	private List<RCalendarItemTimeslotResource> resourcePrimerList;

	public DeleteTimeslotsEvent (RCalendarItemPrimer calendarItemPrimer, List<RCalendarItemTimeslotResource> resourcePrimerList)
	{
		this.calendarItemPrimer = calendarItemPrimer;
		this.resourcePrimerList = resourcePrimerList;
	}

	public RCalendarItemPrimer getCalendarItemPrimer()
	{
		return calendarItemPrimer;
	}

	public List<RCalendarItemTimeslotResource> getResourcePrimerList()
	{
		return resourcePrimerList;
	}

	public List<Long> getResourceIds()
	{
		List<Long> list = new ArrayList<>();
		// The loop types each element as RCalendarItemResourcePrimer, which compiles only because
		// RCalendarItemTimeslotResource is a subtype of it. A null list throws
		// NullPointerException here, and an empty list yields an empty id list.
		for (RCalendarItemResourcePrimer primer : resourcePrimerList)
		{
			// Example: resources whose self() ids are 4 and 9 give [4, 9]. A fresh list is built
			// on every call.
			list.add(primer.self().getId());
		}
		return list;
	}
}
