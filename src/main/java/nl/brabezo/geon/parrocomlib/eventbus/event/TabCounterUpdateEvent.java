/*
 * Pairs an int tab with an indicator string; both are set in the constructor and returned as
 * given, without checks.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class TabCounterUpdateEvent {
    private int tab;
    private String indicator;

    public TabCounterUpdateEvent(int tab, String indicator) {
        this.tab = tab;
        this.indicator = indicator;
    }

    public int getTab() {
        return tab;
    }

    public String getIndicator() {
        return indicator;
    }
}
