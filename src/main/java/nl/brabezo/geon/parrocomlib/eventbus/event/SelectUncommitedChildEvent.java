/*
 * Carries the selected timeslot resource as one RCalendarItemTimeslotResource reference, set in
 * the constructor and returned unchanged.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class SelectUncommitedChildEvent {

    private RCalendarItemTimeslotResource selectedSlotResource;

    public SelectUncommitedChildEvent(RCalendarItemTimeslotResource selectedSlotResource) {
        this.selectedSlotResource = selectedSlotResource;
    }

    public RCalendarItemTimeslotResource getSelectedSlotResource() {
        return this.selectedSlotResource;
    }
}
