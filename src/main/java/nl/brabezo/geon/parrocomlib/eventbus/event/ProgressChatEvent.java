/*
 * Holds the state, the amount sent, the total and the message id, all fixed in the constructor.
 * The id is a boxed Long and may be null, so compare it with equals rather than ==. The fraction
 * done is sent divided by total, which needs a guard when total is 0.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.enums.ProgressState;

/**
 * Upload progress of a chat message's attachments, tagged with the id of the message it belongs
 * to. It does not extend ProgressEvent, so announcement screens do not receive chat progress.
 */
public class ProgressChatEvent {

    private ProgressState progressState;
    private long sent;
    private long total;
    private Long id;

    public ProgressChatEvent(ProgressState progressState, long sent, long total, Long id) {
        this.progressState = progressState;
        this.sent = sent;
        this.total = total;
        this.id = id;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    public long getSent() {
        return sent;
    }

    public long getTotal() {
        return total;
    }

    public Long getId() {
        return id;
    }
}
