/*
 * Holds one email address, stored without checks and returned unchanged by getEmail.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ResendVerificationMailEvent {

    private String email;

    public ResendVerificationMailEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
