/*
 * Carries either a chat room primer and settings pair or, through AbstractResponseFailedEvent, a
 * RetrofitError, depending on which constructor was used.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;

public class UpdateChatroomResponseEvent extends AbstractResponseFailedEvent {

    private RChatRoomPrimer chatRoomPrimer;
    private RChatRoomSettings chatRoomSettings;

    /**
     * Success form: the inherited error part is left to the superclass's implicit no-argument
     * constructor.
     */
    public UpdateChatroomResponseEvent(RChatRoomPrimer chatRoomPrimer, RChatRoomSettings chatRoomSettings) {
        this.chatRoomPrimer = chatRoomPrimer;
        this.chatRoomSettings = chatRoomSettings;
    }

    /**
     * Failure form: only the error is passed on, so both getters in this class return null.
     */
    public UpdateChatroomResponseEvent(RetrofitError e) {
        super(e);
    }

    public RChatRoomPrimer getChatRoomPrimer() {
        return chatRoomPrimer;
    }

    public RChatRoomSettings getChatRoomSettings() {
        return chatRoomSettings;
    }
}
