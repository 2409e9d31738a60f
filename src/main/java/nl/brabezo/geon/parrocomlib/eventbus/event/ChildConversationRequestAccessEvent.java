/*
 * Carries the id of a child conversation room.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ChildConversationRequestAccessEvent {
    private Long childConversationRoomId;

    /**
     * Takes a primitive long, which is autoboxed into the Long field, so
     * getChildConversationRoomId never returns null.
     */
    public ChildConversationRequestAccessEvent(long childConversationRoomId) {
        this.childConversationRoomId = childConversationRoomId;
    }

    public Long getChildConversationRoomId() {
        return childConversationRoomId;
    }
}
