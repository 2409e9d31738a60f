/*
 * Response with three construction forms: empty, with the calendar item event, or with a
 * RetrofitError. Each form leaves null whichever fields it does not take.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class DeleteCalendarItemResponseEvent {

    private RetrofitError error;

    private RCalendarItemEvent calendarItemEvent;

    public DeleteCalendarItemResponseEvent() {
    }

    public DeleteCalendarItemResponseEvent(RCalendarItemEvent calendarItemEvent) {

        this.calendarItemEvent = calendarItemEvent;
    }

    public RCalendarItemEvent getCalendarItemEvent() {

        return calendarItemEvent;
    }

    /**
     * Error form: getCalendarItemEvent returns null for events built this way.
     */
    public DeleteCalendarItemResponseEvent(RetrofitError error) {

        this.error = error;
    }

    public RetrofitError getError() {

        return error;
    }
}
