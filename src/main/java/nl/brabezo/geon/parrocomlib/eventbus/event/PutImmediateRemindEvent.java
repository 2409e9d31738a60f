/*
 * Request payload carrying the RCalendarItemEvent for which an immediate reminder is to be put,
 * fixed at construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class PutImmediateRemindEvent
{
	private RCalendarItemEvent calendarItemEvent;

	public PutImmediateRemindEvent(RCalendarItemEvent calendarItemEvent)
	{
		this.calendarItemEvent = calendarItemEvent;
	}

	public RCalendarItemEvent getCalendarItemEvent()
	{
		return calendarItemEvent;
	}
}
