/*
 * Value object with a progress state and two counts, fixed at construction.
 * AnnounceOverviewFragment turns sent * 100 / total into a percentage when total is above 0, and
 * shows an indeterminate bar otherwise.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.enums.ProgressState;

/**
 * Upload progress of an announcement's attachments: the state and the amount sent of the total.
 */
public class ProgressEvent {

    private ProgressState progressState;
    private long sent;
    private long total;

    public ProgressEvent(ProgressState progressState, long sent, long total) {
        this.progressState = progressState;
        this.sent = sent;
        this.total = total;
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
}
