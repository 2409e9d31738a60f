/*
 * Asks for a calendar refresh tied to one calendar item event, identified by an id held as a boxed
 * Long.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class CalendarRefreshEvent {
    private Long calendarItemEventId;

    public CalendarRefreshEvent(Long calendarItemEventId) {
        this.calendarItemEventId = calendarItemEventId;
    }

    public Long getCalendarItemEventId() {
        return calendarItemEventId;
    }
}
