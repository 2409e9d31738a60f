/*
 * Pairs a RetryDialogFragment.RetryOptions choice with the id of the chat entry it applies to;
 * both are set once in the constructor and never changed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.fragment.RetryDialogFragment;

public class RetryOptionEvent {
    private RetryDialogFragment.RetryOptions retryOption;
    private Long retryChatId;

    public RetryOptionEvent(RetryDialogFragment.RetryOptions retryOption, Long retryChatId) {
        this.retryOption = retryOption;
        this.retryChatId = retryChatId;
    }

    public RetryDialogFragment.RetryOptions getRetryOption() {
        return retryOption;
    }

    public Long getRetryChatId() {
        return retryChatId;
    }
}
