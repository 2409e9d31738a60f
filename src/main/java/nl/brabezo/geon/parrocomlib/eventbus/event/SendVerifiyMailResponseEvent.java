/*
 * Carries an optional RetrofitError; building it without arguments leaves the error null,
 * otherwise getRetrofitError returns the error that was passed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class SendVerifiyMailResponseEvent {

    private RetrofitError retrofitError;

    public SendVerifiyMailResponseEvent() {
    }

    public SendVerifiyMailResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
