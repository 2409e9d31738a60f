/*
 * Carries the id of one failed chat entry; a null id is stored unchanged.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RemoveFailedChatEvent {

    private Long retryChatId;

    public RemoveFailedChatEvent(Long retryChatId) {
        this.retryChatId = retryChatId;
    }

    public Long getRetryChatId() {
        return retryChatId;
    }
}
