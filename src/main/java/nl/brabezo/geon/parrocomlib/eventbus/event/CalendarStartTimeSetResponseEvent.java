/*
 * Response message carrying a Joda-Time value, which is passed unchanged to the
 * AbstractCalendarResponseEvent constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarStartTimeSetResponseEvent extends AbstractCalendarResponseEvent {

    public CalendarStartTimeSetResponseEvent(DateTime time) {

        super(time);
    }
}
