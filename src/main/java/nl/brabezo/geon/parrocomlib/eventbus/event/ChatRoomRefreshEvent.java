/*
 * Carries a chat room id together with a newMessage flag, both set only through the constructors.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ChatRoomRefreshEvent {

    private Long chatroomId;

    /**
     * Defaults to true, so the one-argument constructor yields newMessage true; false is only
     * possible through the two-argument constructor.
     */
    private boolean newMessage = true;

    public ChatRoomRefreshEvent(Long chatroomId) {
        this.chatroomId = chatroomId;
    }

    public ChatRoomRefreshEvent(Long chatroomId, boolean newMessage) {
        this.chatroomId = chatroomId;
        this.newMessage = newMessage;
    }

    public Long getChatroomId() {
        return chatroomId;
    }

    public boolean isNewMessage() {
        return newMessage;
    }
}
