/*
 * Carries one registration hash string, set only by the constructor and returned unchanged, null
 * included.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RegisterPushIdentifierEvent {

    private String registrationHash;

    public RegisterPushIdentifierEvent(String registrationHash) {
        this.registrationHash = registrationHash;
    }

    public String getRegistrationHash() {
        return registrationHash;
    }
}
