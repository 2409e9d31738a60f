/*
 * Request payload that names, by its RCalendarItemPrimer, the calendar item for which a volunteer
 * conversation is to be posted.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;

public class PostVolunteerConversationEvent
{
	private RCalendarItemPrimer calendarItemPrimer;

	public PostVolunteerConversationEvent(RCalendarItemPrimer calendarItemPrimer)
	{
		this.calendarItemPrimer = calendarItemPrimer;
	}

	public RCalendarItemPrimer getCalendarItemPrimer()
	{
		return calendarItemPrimer;
	}
}
