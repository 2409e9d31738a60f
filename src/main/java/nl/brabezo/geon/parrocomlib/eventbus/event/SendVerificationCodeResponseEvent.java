/*
 * Carries an optional RetrofitError: the no-argument constructor leaves the error field null,
 * while the other constructor stores the given error.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class SendVerificationCodeResponseEvent {
    private RetrofitError retrofitError;

    public SendVerificationCodeResponseEvent() {
    }

    public SendVerificationCodeResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
