/*
 * Marks its DateTime as the chosen end time; only the type distinguishes it from its siblings.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarEndTimeSetResponseEvent extends
		AbstractCalendarResponseEvent {

	public CalendarEndTimeSetResponseEvent(DateTime dateTime) {
		super(dateTime);
	}
}
