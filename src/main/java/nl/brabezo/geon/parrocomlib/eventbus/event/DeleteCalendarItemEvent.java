/*
 * Carries the calendar item event to delete plus a silent flag, both read through getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class DeleteCalendarItemEvent {

    /**
     * Defaults to true, so the one-argument constructor always yields a silent event; only the
     * two-argument constructor can set the flag to false.
     */
    private boolean silent = true;

    private RCalendarItemEvent calendarItemEvent;

    public DeleteCalendarItemEvent(RCalendarItemEvent calendarItemEvent) {

        this.calendarItemEvent = calendarItemEvent;
    }

    public DeleteCalendarItemEvent(RCalendarItemEvent calendarItemEvent, boolean silent) {

        this.calendarItemEvent = calendarItemEvent;
        this.silent = silent;
    }

    public RCalendarItemEvent getCalendarItemEvent() {

        return calendarItemEvent;
    }

    public boolean isSilent() {

        return silent;
    }
}
