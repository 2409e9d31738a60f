/*
 * A mutable pair of Joda DateTime values. Nothing here checks that from lies before until, and
 * either may be null.
 */
package nl.brabezo.geon.parrocomlib.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One time range of a schedule day, from a start time until an end time.
 */
public class ScheduleTimeRange implements Serializable {

    private DateTime from;
    private DateTime until;

    public ScheduleTimeRange(DateTime from, DateTime until) {
        this.from = from;
        this.until = until;
    }

    public DateTime getFrom() {
        return from;
    }

    public void setFrom(DateTime from) {
        this.from = from;
    }

    public DateTime getUntil() {
        return until;
    }

    public void setUntil(DateTime until) {
        this.until = until;
    }
}
