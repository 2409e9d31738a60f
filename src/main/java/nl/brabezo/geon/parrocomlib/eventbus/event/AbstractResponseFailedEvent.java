/*
 * Base for responses that report only success or failure; the no-argument constructor leaves the
 * error null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public abstract class AbstractResponseFailedEvent {
    private RetrofitError retrofitError;

    public AbstractResponseFailedEvent() {
    }

    /**
     * A failure is represented by passing its RetrofitError here.
     */
    public AbstractResponseFailedEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
