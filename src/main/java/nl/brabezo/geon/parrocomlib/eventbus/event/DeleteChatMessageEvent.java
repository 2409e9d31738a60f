/*
 * Carries a chat room primer and two chat text messages, chatMessage and originalMessage. All
 * three are set together in one constructor and read back through getters, with no null checks.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

/**
 * Event voor het verwijderen van een chatbericht
 */
public class DeleteChatMessageEvent {

    private RChatRoomPrimer chatRoomPrimer;

    private RChatTextMessage chatMessage;

    /**
     * Stored separately from chatMessage; it is mirrored by the originalMessage field of
     * DeleteChatMessageResponseEvent.
     */
    private RChatTextMessage originalMessage;

    public DeleteChatMessageEvent(RChatRoomPrimer chatRoomPrimer, RChatTextMessage chatMessage, RChatTextMessage originalMessage) {
        this.chatRoomPrimer = chatRoomPrimer;
        this.chatMessage = chatMessage;
        this.originalMessage = originalMessage;
    }

    public RChatTextMessage getChatMessage() {
        return chatMessage;
    }

    public RChatRoomPrimer getChatRoomPrimer() {
        return chatRoomPrimer;
    }

    public RChatTextMessage getOriginalMessage() {
        return originalMessage;
    }
}
