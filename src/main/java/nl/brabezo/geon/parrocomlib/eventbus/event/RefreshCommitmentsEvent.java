/*
 * Request to refresh commitments. The no-argument constructor leaves the primer null for a general
 * refresh, and the other constructor names a single calendar item resource by its primer.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

public class RefreshCommitmentsEvent
{
	private RCalendarItemResourcePrimer calendarItemResourcePrimer;

	public RefreshCommitmentsEvent()
	{
	}

	public RefreshCommitmentsEvent(RCalendarItemResourcePrimer calendarItemResourcePrimer)
	{
		this.calendarItemResourcePrimer = calendarItemResourcePrimer;
	}

	public RCalendarItemResourcePrimer getCalendarItemResourcePrimer()
	{
		return calendarItemResourcePrimer;
	}
}
