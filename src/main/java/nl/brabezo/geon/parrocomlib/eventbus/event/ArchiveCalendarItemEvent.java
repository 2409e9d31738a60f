package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

/**
 * Event voor het corresponderende RCalendarItemEvent dat gearchiveerd moet worden
 */
public class ArchiveCalendarItemEvent {
    private RCalendarItemEventPrimer calendarItemEvent;

    /**
     * @param calendarItemEvent: RCalendarItemEventPrimer dat gearchiveerd moet worden
     */
    public ArchiveCalendarItemEvent(RCalendarItemEventPrimer calendarItemEvent) {
        this.calendarItemEvent = calendarItemEvent;
    }

    public RCalendarItemEventPrimer getCalendarItemEvent() {
        return calendarItemEvent;
    }
}
