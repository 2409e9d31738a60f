/*
 * Result of a calendar item load, built on AbstractLoadResponseEvent. One constructor passes the
 * loaded items and response range up to the superclass; the other passes only a Retrofit error.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

public class LoadCalendarItemResponseEvent extends
	AbstractLoadResponseEvent<RCalendarItemEventPrimer> {

	public LoadCalendarItemResponseEvent(
		List<RCalendarItemEventPrimer> currentEvents,
		ResponseRange responseRange) {
		super(currentEvents, responseRange);
	}

	public LoadCalendarItemResponseEvent(RetrofitError retrofitError) {
		super(retrofitError);
	}
}
