/*
 * Keeps no fields here; the given DateTime is stored through the AbstractCalendarResponseEvent
 * constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class TimeSlotSendTimeResponseEvent extends AbstractCalendarResponseEvent {
    public TimeSlotSendTimeResponseEvent(DateTime time) {
        super(time);
    }
}
