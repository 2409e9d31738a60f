/*
 * Response with two paths. The success constructor stores the room primer and the deleted member;
 * the failure constructor passes the RetrofitError to AbstractResponseFailedEvent and leaves both
 * fields null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class DeleteChatroomMemberResponseEvent extends AbstractResponseFailedEvent {
    private RChatRoomPrimer chatRoomPrimer;

    private RChatRoomMember deletedMember;

    /**
     * Implicitly calls the superclass no-argument constructor, so the error state here is whatever
     * that constructor sets.
     */
    public DeleteChatroomMemberResponseEvent(RChatRoomPrimer chatRoomPrimer, RChatRoomMember chatRoomMember) {
        this.chatRoomPrimer = chatRoomPrimer;
        this.deletedMember = chatRoomMember;
    }

    public DeleteChatroomMemberResponseEvent(RetrofitError e) {
        super(e);
    }

    public RChatRoomMember getDeletedMember() {

        return deletedMember;
    }

    public RChatRoomPrimer getChatRoomPrimer() {

        return chatRoomPrimer;
    }
}
