/*
 * Pairs a calendar item primer with a commitment status object in one message, so a handler gets
 * both from a single event; both are stored by reference as given, with no null checks.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;

public class CalendarStateChangeEvent {


    private RCalendarItemCommitmentStatusObject calendarItemCommitmentStatusObject;

    private RCalendarItemPrimer calendarItemPrimer;

    /**
     * The arguments come primer first and status second, the reverse of the field order; because
     * the two types differ, swapping them fails to compile rather than mixing them up.
     */
    public CalendarStateChangeEvent(RCalendarItemPrimer calendarItemPrimer, RCalendarItemCommitmentStatusObject calendarItemCommitmentStatusObject) {

        this.calendarItemCommitmentStatusObject = calendarItemCommitmentStatusObject;
        this.calendarItemPrimer = calendarItemPrimer;
    }

    public RCalendarItemCommitmentStatusObject getCalendarItemCommitmentStatusObject() {

        return calendarItemCommitmentStatusObject;
    }

    public RCalendarItemPrimer getCalendarItemPrimer() {

        return calendarItemPrimer;
    }
}
