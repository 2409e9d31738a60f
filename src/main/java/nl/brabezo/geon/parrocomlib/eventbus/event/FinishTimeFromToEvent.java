/*
 * Holds two Joda DateTime values, set once in the constructor and then only read; they are not
 * checked for null or for order.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

/**
 * The start and end time chosen in the from-to time dialog.
 */
public class FinishTimeFromToEvent {

    private DateTime fromTime;
    private DateTime toTime;

    public FinishTimeFromToEvent(DateTime fromTime, DateTime toTime) {
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    public DateTime getFromTime() {
        return fromTime;
    }

    public DateTime getToTime() {
        return toTime;
    }
}
