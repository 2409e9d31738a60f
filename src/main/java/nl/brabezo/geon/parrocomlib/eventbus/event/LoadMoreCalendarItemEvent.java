/*
 * Request to load more calendar items, passing the given items and the request range to the
 * superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

public class LoadMoreCalendarItemEvent extends AbstractLoadMoreEvent<RCalendarItemEventPrimer>
{

	public LoadMoreCalendarItemEvent(List<RCalendarItemEventPrimer> calendarItems,
			RequestRange requestRange)
	{
		super(calendarItems, requestRange);
	}

}
