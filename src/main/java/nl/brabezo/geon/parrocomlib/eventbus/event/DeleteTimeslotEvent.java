/*
 * Holds the calendar item and the resource of a single timeslot to delete. Both are fixed at
 * construction and read back through two getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

public class DeleteTimeslotEvent
{
	private RCalendarItemPrimer calendarItemPrimer;
	private RCalendarItemResourcePrimer resourcePrimer;

	/**
	 * Both references are stored as passed, without copying or null checks.
	 */
	public DeleteTimeslotEvent(RCalendarItemPrimer calendarItemPrimer, RCalendarItemResourcePrimer resourcePrimer)
	{
		this.calendarItemPrimer = calendarItemPrimer;
		this.resourcePrimer = resourcePrimer;
	}

	public RCalendarItemPrimer getCalendarItemPrimer()
	{
		return calendarItemPrimer;
	}

	public RCalendarItemResourcePrimer getResourcePrimer()
	{
		return resourcePrimer;
	}
}
