/*
 * Answers an account recovery request. It is built with no arguments, leaving the error null, or
 * with the RetrofitError when recovery failed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class AccountRecoveryResponseEvent {
    private RetrofitError retrofitError;


    public AccountRecoveryResponseEvent() {
    }

    public AccountRecoveryResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
