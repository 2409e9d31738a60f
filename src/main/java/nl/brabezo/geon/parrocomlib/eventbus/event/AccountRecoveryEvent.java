/*
 * Carries the recovery token for an account recovery request, set once at construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class AccountRecoveryEvent {
    private String recoveryToken;

    public AccountRecoveryEvent(String recoveryToken) {
        this.recoveryToken = recoveryToken;
    }

    public String getRecoveryToken() {
        return recoveryToken;
    }
}
