/*
 * Carries a chat room primer and a chat room member together, both set once in the constructor and
 * returned unchanged.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class DeleteChatroomMemberEvent {

    private RChatRoomPrimer chatRoomPrimer;

    private RChatRoomMember chatRoomMember;

    /**
     * Both arguments are stored as given, with no check that the member belongs to the room or
     * that either value is non-null.
     */
    public DeleteChatroomMemberEvent(RChatRoomPrimer chatRoomPrimer, RChatRoomMember chatRoomMember) {

        this.chatRoomPrimer = chatRoomPrimer;
        this.chatRoomMember = chatRoomMember;
    }

    public RChatRoomMember getChatRoomMember() {

        return chatRoomMember;
    }

    public RChatRoomPrimer getChatRoomPrimer() {

        return chatRoomPrimer;
    }
}
