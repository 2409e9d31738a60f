/*
 * Requests one calendar item either by calendar id or by an existing item event; each constructor
 * sets only one of the two and leaves the other null. mergeInItems starts true and is the only
 * field that can change after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class RetrieveSingleCalendarItemEvent {

    private RCalendarItemEvent calendarItemEvent;
    /**
     * Defaults to true in both constructors; setMergeInItems(false) afterwards turns it off.
     */
    private boolean mergeInItems = true;
    private Long calendarId;

    public RetrieveSingleCalendarItemEvent(Long calendarId) {
        this.calendarId = calendarId;
    }

    public RetrieveSingleCalendarItemEvent(RCalendarItemEvent calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
    }

    public RCalendarItemEvent getCalendarItemEvent() {
        return this.calendarItemEvent;
    }

    public boolean isMergeInItems() {
        return mergeInItems;
    }

    public void setMergeInItems(boolean mergeInItems) {
        this.mergeInItems = mergeInItems;
    }

    public Long getCalendarId() {
        return calendarId;
    }
}
