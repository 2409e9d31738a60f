/*
 * Carries one boxed Integer progress value, which, being boxed, may also be null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class SyncProgressEvent {
    private Integer progress;

    public SyncProgressEvent(Integer progress) {
        this.progress = progress;
    }

    public Integer getProgress() {
        return progress;
    }
}
