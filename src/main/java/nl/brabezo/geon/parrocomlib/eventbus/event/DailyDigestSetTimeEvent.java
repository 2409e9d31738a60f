/*
 * Carries one primitive int hour, stored as given without any range checking.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class DailyDigestSetTimeEvent {

    private int hour;

    public DailyDigestSetTimeEvent(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }
}
