/*
 * Result of saving an RSVP: success carries the calendar item event and RSVP primer back, failure
 * carries only a RetrofitError passed to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class SaveRsvpResponseEvent extends AbstractResponseFailedEvent {

    private RCalendarItemEvent calendarItemEvent;
    private RCalendarItemRSVPPrimer rsvpPrimer;

    public SaveRsvpResponseEvent(RCalendarItemEvent calendarItemEvent, RCalendarItemRSVPPrimer rsvpPrimer) {
        this.calendarItemEvent = calendarItemEvent;
        this.rsvpPrimer = rsvpPrimer;
    }

    /**
     * Both payload fields stay null here, so code handling a failure must not read them.
     */
    public SaveRsvpResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }

    public RCalendarItemEvent getCalendarItemEvent() {
        return this.calendarItemEvent;
    }

    public RCalendarItemRSVPPrimer getRsvpPrimer() {
        return this.rsvpPrimer;
    }
}
