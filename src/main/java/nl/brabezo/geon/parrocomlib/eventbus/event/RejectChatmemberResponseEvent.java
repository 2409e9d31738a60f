/*
 * Reports the outcome of a chat member rejection with its own error field; the no-argument
 * constructor leaves retrofitError null, the other stores the given error.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class RejectChatmemberResponseEvent {

    private RetrofitError retrofitError;

    public RejectChatmemberResponseEvent() {
    }

    public RejectChatmemberResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
