/*
 * Couples the calendar item event being answered with the RSVP primer to save; both are stored
 * once and read back through getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class SaveRsvpEvent {

    private RCalendarItemEvent calendarItemEvent;
    private RCalendarItemRSVPPrimer rsvpPrimer;

    public SaveRsvpEvent(RCalendarItemEvent calendarItemEvent, RCalendarItemRSVPPrimer rsvpPrimer) {
        this.calendarItemEvent = calendarItemEvent;
        this.rsvpPrimer = rsvpPrimer;
    }

    public RCalendarItemEvent getCalendarItemEvent() {
        return this.calendarItemEvent;
    }

    public RCalendarItemRSVPPrimer getRsvpPrimer() {
        return this.rsvpPrimer;
    }
}
