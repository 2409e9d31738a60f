/*
 * Request to load resource commitments for one calendar item event, storing that event beside the
 * current commitment list.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class LoadResourceCommitmentEvent extends AbstractLoadEvent<RCalendarItemResourceCommitmentPrimer>
{
	private RCalendarItemEvent calendarItemEvent;
	
	public LoadResourceCommitmentEvent(RCalendarItemEvent calendarItemEvent,
			List<RCalendarItemResourceCommitmentPrimer> calendarItemResourceCommitments)
	{
		// The range is always null here; only the list and the event come from the caller.
		super(calendarItemResourceCommitments, null);
		this.calendarItemEvent = calendarItemEvent;
	}
	
	public RCalendarItemEvent getCalendarItemEvent()
	{
		return calendarItemEvent;
	}
}
