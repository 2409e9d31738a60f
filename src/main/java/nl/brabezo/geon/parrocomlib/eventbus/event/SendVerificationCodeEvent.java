/*
 * Carries a single verification code string, fixed at construction and exposed only through a
 * getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class SendVerificationCodeEvent {
    private String verificationCode;

    public SendVerificationCodeEvent(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}
