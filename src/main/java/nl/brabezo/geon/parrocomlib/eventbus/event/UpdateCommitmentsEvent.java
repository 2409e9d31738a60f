/*
 * Carries one boxed Long calendar id, which may be null, set at construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdateCommitmentsEvent {

    private Long calendarId;

    public UpdateCommitmentsEvent(Long calendarId) {
        this.calendarId = calendarId;
    }

    public Long getCalendarId() {
        return calendarId;
    }
}
