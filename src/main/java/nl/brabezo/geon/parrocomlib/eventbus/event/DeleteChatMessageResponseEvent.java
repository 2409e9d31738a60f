/*
 * Response built through four constructors, each filling a different subset of the error,
 * chatMessage and originalMessage fields. Anything a constructor does not take stays null, so
 * handlers must null-check every getter before use.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

/**
 * Event na het verwijderen van een chatbericht.
 */
public class DeleteChatMessageResponseEvent {

    private RetrofitError retrofitError;

    private RChatTextMessage originalMessage;

    private RChatTextMessage chatMessage;

    /**
     * The no-argument form leaves all three fields null.
     */
    public DeleteChatMessageResponseEvent() {
    }

    /**
     * Error plus original message; getChatMessage returns null for events built here.
     */
    public DeleteChatMessageResponseEvent(RetrofitError retrofitError, RChatTextMessage originalMessage) {
        this.retrofitError = retrofitError;
        this.originalMessage = originalMessage;
    }

    /**
     * Error only; both message getters return null for events built this way.
     */
    public DeleteChatMessageResponseEvent(RetrofitError retrofitError) {

        this.retrofitError = retrofitError;
    }

    /**
     * The only form that fills all three fields.
     */
    public DeleteChatMessageResponseEvent(RetrofitError retrofitError, RChatTextMessage chatMessage, RChatTextMessage originalMessage) {
        this.retrofitError = retrofitError;
        this.chatMessage = chatMessage;
        this.originalMessage = originalMessage;
    }

    public RetrofitError getRetrofitError() {

        return retrofitError;
    }

    public RChatTextMessage getOriginalMessage() {
        return originalMessage;
    }

    public RChatTextMessage getChatMessage() {
        return chatMessage;
    }
}
