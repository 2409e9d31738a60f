/*
 * Has no payload of its own: success uses the empty constructor, failure passes the RetrofitError
 * to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class ResendVerificationMailResponseEvent extends AbstractResponseFailedEvent {

    public ResendVerificationMailResponseEvent() {
    }

    public ResendVerificationMailResponseEvent(RetrofitError e) {
        super(e);
    }
}
