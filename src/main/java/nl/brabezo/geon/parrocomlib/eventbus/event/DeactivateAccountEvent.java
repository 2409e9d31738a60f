/*
 * Carries a single forget flag, fixed at construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class DeactivateAccountEvent {

    private boolean forget;

    /**
     * Delegates to the boolean constructor, so an event built with no arguments has forget set to
     * false.
     */
    public DeactivateAccountEvent() {
        this(false);
    }

    public DeactivateAccountEvent(boolean forget) {

        this.forget = forget;
    }

    public boolean isForget() {

        return forget;
    }
}
