/*
 * Bundles an RChatRoomPrimer with RChatRoomSettings; both references are set together in the
 * single constructor and read back through separate getters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;

public class UpdateChatroomEvent {

    private RChatRoomPrimer chatRoomPrimer;
    private RChatRoomSettings chatRoomSettings;

    /**
     * Neither argument is checked, so either getter may return null.
     */
    public UpdateChatroomEvent(RChatRoomPrimer chatRoomPrimer, RChatRoomSettings chatRoomSettings) {
        this.chatRoomPrimer = chatRoomPrimer;
        this.chatRoomSettings = chatRoomSettings;
    }

    public RChatRoomPrimer getChatRoomPrimer() {
        return chatRoomPrimer;
    }

    public RChatRoomSettings getChatRoomSettings() {
        return chatRoomSettings;
    }
}
