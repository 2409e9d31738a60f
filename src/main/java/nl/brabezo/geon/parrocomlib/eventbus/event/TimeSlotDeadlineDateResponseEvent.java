/*
 * Adds no state of its own; the DateTime goes straight to AbstractCalendarResponseEvent's
 * constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class TimeSlotDeadlineDateResponseEvent extends AbstractCalendarResponseEvent {
    public TimeSlotDeadlineDateResponseEvent(DateTime time) {
        super(time);
    }
}
