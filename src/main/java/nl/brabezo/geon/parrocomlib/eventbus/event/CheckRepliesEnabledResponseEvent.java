/*
 * Answers a replies-enabled check with two flags, repliesEnabled and active, both fixed at
 * construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class CheckRepliesEnabledResponseEvent {

    private boolean isRepliesEnabled;

    private boolean active;

    public boolean isActive() {

        return active;
    }

    public CheckRepliesEnabledResponseEvent(boolean isRepliesEnabled, boolean active) {

        this.isRepliesEnabled = isRepliesEnabled;
        this.active = active;
    }

    /**
     * The one-argument form leaves active at its default of false, so isActive reports false for
     * these events.
     */
    public CheckRepliesEnabledResponseEvent(boolean isRepliesEnabled) {

        this.isRepliesEnabled = isRepliesEnabled;
    }

    public boolean isRepliesEnabled() {

        return isRepliesEnabled;
    }
}
