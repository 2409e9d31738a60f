/*
 * Holds two remote configuration values, a calendar key string and a boolean read through
 * isShowCalendarSyncButton, both fixed once the constructor has run.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RemoteConfigResponse {

    private String calendarActiveKey;
    private boolean showCalendarSyncButton;

    public RemoteConfigResponse(String calendarActiveKey, boolean showCalendarSyncButton) {
        this.calendarActiveKey = calendarActiveKey;
        this.showCalendarSyncButton = showCalendarSyncButton;
    }

    public String getCalendarActiveKey() {
        return this.calendarActiveKey;
    }

    public boolean isShowCalendarSyncButton() {
        return this.showCalendarSyncButton;
    }
}
