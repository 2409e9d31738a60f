/*
 * Response holding an optional RetrofitError; the no-argument constructor leaves it null, so
 * handlers can test it for null to tell the two outcomes apart.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class ChildConversationRequestAccessResponseEvent {

    private RetrofitError retrofitError;
    public ChildConversationRequestAccessResponseEvent(RetrofitError retrofitError){
        this.retrofitError = retrofitError;
    }

    public ChildConversationRequestAccessResponseEvent() {
    }

    public RetrofitError getRetrofitError() {

        return retrofitError;
    }
}
