/*
 * Carries one chat room primer, held by reference as given; the event adds no other data or
 * validation.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class ChatroomChangedEvent {

    private RChatRoomPrimer chatRoomPrimer;

    public ChatroomChangedEvent(RChatRoomPrimer chatRoomPrimer) {

        this.chatRoomPrimer = chatRoomPrimer;
    }

    public RChatRoomPrimer getChatRoomPrimer() {

        return chatRoomPrimer;
    }
}
