/*
 * Bundles a calendar item primer, a timeslot resource and a timeslot commitment for one save
 * request; all three are stored as given and never replaced.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;

public class SaveTimeslotCommitmentEvent {

    private RCalendarItemPrimer calendarItemPrimer;
    private RCalendarItemTimeslotResource resource;
    private RCalendarItemTimeslotResourceCommitment commitment;

    public SaveTimeslotCommitmentEvent(RCalendarItemPrimer calendarItemPrimer, RCalendarItemTimeslotResource resource, RCalendarItemTimeslotResourceCommitment commitment) {
        this.calendarItemPrimer = calendarItemPrimer;
        this.resource = resource;
        this.commitment = commitment;
    }

    /**
     * Returns the stored RCalendarItemTimeslotResourceCommitment through the wider declared type
     * RCalendarItemResourceCommitmentPrimer, which compiles only because the former is assignable
     * to the latter; callers needing timeslot-specific members must cast.
     */
    public RCalendarItemResourceCommitmentPrimer getCommitment() {
        return this.commitment;
    }

    public RCalendarItemTimeslotResource getResource() {
        return this.resource;
    }

    public RCalendarItemPrimer getCalendarItemPrimer() {
        return this.calendarItemPrimer;
    }
}
