/*
 * Request to load more resource commitments for one calendar item. The given commitments and the
 * request range go to the superclass, and the calendar item event is stored here and exposed
 * through its getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class LoadMoreResourceCommitmentEvent extends
		AbstractLoadMoreEvent<RCalendarItemResourceCommitmentPrimer>
{
	private RCalendarItemEvent calendarItemEvent;

	public LoadMoreResourceCommitmentEvent(RCalendarItemEvent calendarItemEvent,
			List<RCalendarItemResourceCommitmentPrimer> calendarItemResourceCommitments,
			RequestRange requestRange)
	{
		super(calendarItemResourceCommitments, requestRange);
		this.calendarItemEvent = calendarItemEvent;
	}
	
	public RCalendarItemEvent getCalendarItemEvent()
	{
		return calendarItemEvent;
	}
}
