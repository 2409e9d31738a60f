/*
 * Requests commitment details for one RCalendarItemEvent. The event is stored as given and
 * returned unchanged by its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class GetCommitmentDetailsEvent
{
	private RCalendarItemEvent calendarItemEvent;

	public GetCommitmentDetailsEvent(RCalendarItemEvent calendarItemEvent)
	{
		this.calendarItemEvent = calendarItemEvent;
	}

	public RCalendarItemEvent getCalendarItemEvent()
	{
		return calendarItemEvent;
	}
}
