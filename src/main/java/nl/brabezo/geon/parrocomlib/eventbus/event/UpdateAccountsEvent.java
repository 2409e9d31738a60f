/*
 * Carries a logoff flag that stays false unless the boolean constructor sets it.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdateAccountsEvent {

    private boolean logoff = false;

    public UpdateAccountsEvent() {

    }

    public UpdateAccountsEvent(boolean logoff) {
        this.logoff = logoff;
    }

    public boolean isLogoff() {
        return logoff;
    }
}
