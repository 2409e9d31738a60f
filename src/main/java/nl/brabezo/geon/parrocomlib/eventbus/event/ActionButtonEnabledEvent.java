/*
 * Carries a single flag telling receivers whether an action button should be enabled.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ActionButtonEnabledEvent {
    private boolean enabled;

    public ActionButtonEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
