/*
 * Asks for one timeslot resource to be saved for a calendar item, holding the item primer and the
 * RCalendarItemTimeslotResource; neither can change after construction because there are no
 * setters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class SaveTimeSlotEvent {
    private RCalendarItemPrimer calendarItemPrimer;
    private RCalendarItemTimeslotResource resource;

    public SaveTimeSlotEvent(RCalendarItemPrimer calendarItemPrimer, RCalendarItemTimeslotResource resource) {
        this.calendarItemPrimer = calendarItemPrimer;
        this.resource = resource;
    }

    public RCalendarItemPrimer getCalendarItemPrimer() {
        return calendarItemPrimer;
    }

    public RCalendarItemTimeslotResource getResource() {
        return resource;
    }
}
