/*
 * Bundles the SendChatImageEvent being handled with the RetrofitError it produced. A handler
 * therefore gets the original request object back, unchanged, alongside the failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class ChatUploadFailedEvent {

    private SendChatImageEvent sendChatImageEvent;

    private RetrofitError retrofitError;

    public ChatUploadFailedEvent(SendChatImageEvent sendChatImageEvent, RetrofitError retrofitError) {
        this.sendChatImageEvent = sendChatImageEvent;
        this.retrofitError = retrofitError;
    }

    public SendChatImageEvent getSendChatImageEvent() {
        return sendChatImageEvent;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
