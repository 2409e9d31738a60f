/*
 * Marks its DateTime as the chosen until date; only the type distinguishes it from its siblings.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarDateSetUntilResponseEvent extends
		AbstractCalendarResponseEvent {

	public CalendarDateSetUntilResponseEvent(DateTime dateTime) {
		super(dateTime);
	}
}
