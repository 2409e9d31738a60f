/*
 * Carries the id of one failed chat entry to retry; null is stored as given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RetryFailedChatEvent {

    private Long retryChatId;

    public RetryFailedChatEvent(Long retryChatId) {
        this.retryChatId = retryChatId;
    }

    public Long getRetryChatId() {
        return retryChatId;
    }
}
