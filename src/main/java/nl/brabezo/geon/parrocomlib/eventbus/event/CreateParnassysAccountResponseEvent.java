/*
 * Response whose only state is a RetrofitError: the no-argument constructor leaves it null and the
 * other sets it, so null distinguishes the two cases.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class CreateParnassysAccountResponseEvent {

    private RetrofitError retrofitError;

    public CreateParnassysAccountResponseEvent() {
    }

    public CreateParnassysAccountResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
