/*
 * Response holding an optional RetrofitError: an event built with no arguments keeps it null,
 * while one built from an error stores that error for getRetrofitError.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class DeactivateAccountResponseEvent {

    private RetrofitError retrofitError;

    public DeactivateAccountResponseEvent() {
    }

    public DeactivateAccountResponseEvent(RetrofitError e) {

        this.retrofitError = e;
    }

    public RetrofitError getRetrofitError() {

        return retrofitError;
    }
}
