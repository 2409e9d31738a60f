/*
 * Outcome of saving a timeslot, carrying the saved timeslot resource on success or a RetrofitError
 * for the superclass on failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class SaveTimeSlotResponseEvent extends AbstractResponseFailedEvent {
    private RCalendarItemTimeslotResource timeslotResource;

    public SaveTimeSlotResponseEvent(RCalendarItemTimeslotResource timeslotResource) {
        this.timeslotResource = timeslotResource;
    }

    public RCalendarItemTimeslotResource getTimeslotResource() {
        return timeslotResource;
    }

    /**
     * timeslotResource stays null on this failure path.
     */
    public SaveTimeSlotResponseEvent(RetrofitError e) {
        super(e);
    }
}
