/*
 * Wraps a single Joda-Time start time in a message object; there is no setter, so the value is
 * fixed once constructed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class CalendarStartTimeEvent {


    private DateTime startTime;

    public CalendarStartTimeEvent(DateTime startTime) {

        this.startTime = startTime;
    }

    public DateTime getStartTime() {

        return startTime;
    }
}
