/*
 * Carries a single boolean paused flag, fixed at construction and read through isPaused.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ChangePausedEvent {

    private boolean paused;

    public ChangePausedEvent(boolean paused) {

        this.paused = paused;
    }

    public boolean isPaused() {

        return paused;
    }
}
