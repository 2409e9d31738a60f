/*
 * Carries a start DateTime on its own, without extending AbstractCalendarResponseEvent, so it has
 * no setter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarStartDateEvent  {
	private DateTime startDate;

	public CalendarStartDateEvent(DateTime startDate) {
		this.startDate = startDate;
	}

	public DateTime getStartDate() {
		return this.startDate;
	}
}
