/*
 * Carries one chat room primer; the constructor parameter is named chatroomPrimer but fills the
 * chatRoomPrimer field read by getChatRoomPrimer.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class CheckRepliesEnabledEvent {

    private RChatRoomPrimer chatRoomPrimer;

    public CheckRepliesEnabledEvent(RChatRoomPrimer chatroomPrimer) {

        this.chatRoomPrimer = chatroomPrimer;
    }

    public RChatRoomPrimer getChatRoomPrimer() {

        return chatRoomPrimer;
    }
}
