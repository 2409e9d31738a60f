/*
 * Bundles a request to reject or approve a chat member: the chat room primer, message id, chosen
 * action, role id, event id and a notification flag. The three constructors chain downward, each
 * filling defaults for what it omits, so every instance is finally built by the six-argument one.
 * There are no setters, so no field changes after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class RejectChatmemberEvent {
    private RChatRoomPrimer chatRoomPrimer;
    private Long messageId;
    private RejectChatmemberEvent.Action action;
    private Long roleId;
    private Long eventId;
    private boolean initiatedByNotification;

    /**
     * The boolean comes before eventId here, which is not the field order; callers must pass the
     * flag fifth and the event id sixth.
     */
    public RejectChatmemberEvent(RChatRoomPrimer chatRoomPrimer, Long messageId, RejectChatmemberEvent.Action action, Long roleId, boolean initiatedByNotification, Long eventId) {
        this.chatRoomPrimer = chatRoomPrimer;
        this.messageId = messageId;
        this.action = action;
        this.roleId = roleId;
        this.eventId = eventId;
        this.initiatedByNotification = initiatedByNotification;
    }

    /**
     * Defaults initiatedByNotification to false and eventId to null.
     */
    public RejectChatmemberEvent(RChatRoomPrimer chatRoomPrimer, Long messageId, RejectChatmemberEvent.Action action, Long roleId) {
        this(chatRoomPrimer, messageId, action, roleId, false, null);
    }

    /**
     * Takes roleId from Constants.getAuthRoleId() at the moment the event is built, so it keeps
     * whatever that call returned then.
     */
    public RejectChatmemberEvent(RChatRoomPrimer chatRoomPrimer, Long messageId, RejectChatmemberEvent.Action action) {
        this(chatRoomPrimer, messageId, action, Constants.getAuthRoleId());
    }

    public RChatRoomPrimer getChatRoomPrimer() {
        return this.chatRoomPrimer;
    }

    public Long getMessageId() {
        return this.messageId;
    }

    public RejectChatmemberEvent.Action getAction() {
        return this.action;
    }

    public Long getRoleId() {
        return this.roleId;
    }

    public Long getEventId() {
        return this.eventId;
    }

    public boolean isInitiatedByNotification() {
        return this.initiatedByNotification;
    }

    public static enum Action {
        REJECT,
        APPROVE;

        private Action() {
        }
    }
}
