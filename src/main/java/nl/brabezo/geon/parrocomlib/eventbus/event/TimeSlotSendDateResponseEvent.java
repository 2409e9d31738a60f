/*
 * Declares nothing beyond a constructor that hands its DateTime to AbstractCalendarResponseEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class TimeSlotSendDateResponseEvent extends AbstractCalendarResponseEvent {
    public TimeSlotSendDateResponseEvent(DateTime time) {
        super(time);
    }
}
