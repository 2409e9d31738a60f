/*
 * Carries the three primers that identify one commitment to delete: the calendar item, the
 * resource on that item, and the commitment itself. All three are set once in the constructor and
 * read back through getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

public class DeleteTimeslotCommitmentEvent
{
	private RCalendarItemPrimer calendarItemPrimer;
	private RCalendarItemResourcePrimer resourcePrimer;
	private RCalendarItemResourceCommitmentPrimer commitment;

	/**
	 * Each argument is stored as given, without null checks or copying, so a null comes back
	 * unchanged from its getter.
	 */
	public DeleteTimeslotCommitmentEvent(RCalendarItemPrimer calendarItemPrimer, RCalendarItemResourcePrimer resourcePrimer, RCalendarItemResourceCommitmentPrimer commitment)
	{
		this.calendarItemPrimer = calendarItemPrimer;
		this.resourcePrimer = resourcePrimer;
		this.commitment = commitment;
	}

	public RCalendarItemResourceCommitmentPrimer getCommitment()
	{
		return commitment;
	}

	public RCalendarItemResourcePrimer getResourcePrimer()
	{
		return resourcePrimer;
	}

	public RCalendarItemPrimer getCalendarItemPrimer()
	{
		return calendarItemPrimer;
	}
}
