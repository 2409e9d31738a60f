/*
 * Marks its DateTime as the chosen end date; only the type distinguishes it from its siblings.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarEndDateSetResponseEvent extends AbstractCalendarResponseEvent {

    public CalendarEndDateSetResponseEvent(DateTime dateTime) {
        super(dateTime);
    }
}
