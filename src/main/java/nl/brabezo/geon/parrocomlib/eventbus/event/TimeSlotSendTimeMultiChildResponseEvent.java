/*
 * Differs from its siblings by type only; the DateTime is passed to the superclass constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class TimeSlotSendTimeMultiChildResponseEvent extends AbstractCalendarResponseEvent {
    public TimeSlotSendTimeMultiChildResponseEvent(DateTime time) {
        super(time);
    }
}
