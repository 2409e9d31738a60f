/*
 * Request event pairing a calendar item primer with a child primer; both are stored as given, may
 * be null, and are read back unchanged by whichever handler receives the event.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class GetParentRsvpEvent
{
	private RCalendarItemPrimer calendarItem;

	private RChildPrimer childPrimer;

	public GetParentRsvpEvent(RCalendarItemPrimer calendarItem, RChildPrimer childPrimer)
	{
		this.calendarItem = calendarItem;
		this.childPrimer = childPrimer;
	}

	public RCalendarItemPrimer getCalendarItem()
	{
		return calendarItem;
	}

	public RChildPrimer getChildPrimer()
	{
		return childPrimer;
	}
}
