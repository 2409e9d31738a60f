/*
 * Marks its DateTime as the chosen date; it adds nothing to AbstractCalendarResponseEvent beyond
 * its type.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarDateSetResponseEvent extends AbstractCalendarResponseEvent {

	public CalendarDateSetResponseEvent(DateTime dateTime) {
		super(dateTime);
	}
}
