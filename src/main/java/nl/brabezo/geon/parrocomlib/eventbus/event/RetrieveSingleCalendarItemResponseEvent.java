/*
 * Result of fetching a single calendar item, holding either the fetched item or a RetrofitError
 * passed to the superclass, plus the mergeInItems flag and, on one failure path, the calendar id.
 * The longer constructors chain to a shorter one first and then overwrite the flag and id.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class RetrieveSingleCalendarItemResponseEvent extends AbstractResponseFailedEvent {
    private RCalendarItemEvent calendarItemEvent;
    /**
     * Stays true unless a constructor taking a mergeInItems argument passes false.
     */
    private boolean mergeInItems = true;
    private Long calendarId;

    public RetrieveSingleCalendarItemResponseEvent(RetrofitError e) {
        super(e);
    }

    /**
     * calendarId is left null on both success paths.
     */
    public RetrieveSingleCalendarItemResponseEvent(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
    }

    public RetrieveSingleCalendarItemResponseEvent(RCalendarItemEvent calendarItemEvent, boolean mergeInItems) {
        this(calendarItemEvent);
        this.mergeInItems = mergeInItems;
    }

    /**
     * Failure variant that also carries the flag and calendar id given by the caller;
     * calendarItemEvent remains null.
     */
    public RetrieveSingleCalendarItemResponseEvent(RetrofitError e, boolean mergeInItems, Long calendarId) {
        this(e);
        this.mergeInItems = mergeInItems;
        this.calendarId = calendarId;
    }

    public RCalendarItemEvent getCalendarItemEvent() {
        return calendarItemEvent;
    }

    public boolean isMergeInItems() {
        return mergeInItems;
    }

    public Long getCalendarId() {
        return calendarId;
    }
}
