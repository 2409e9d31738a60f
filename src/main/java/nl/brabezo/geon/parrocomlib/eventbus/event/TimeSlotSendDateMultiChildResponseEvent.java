/*
 * Only a distinct type: the constructor forwards its DateTime unchanged to
 * AbstractCalendarResponseEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class TimeSlotSendDateMultiChildResponseEvent extends AbstractCalendarResponseEvent {
    public TimeSlotSendDateMultiChildResponseEvent(DateTime time) {
        super(time);
    }
}
