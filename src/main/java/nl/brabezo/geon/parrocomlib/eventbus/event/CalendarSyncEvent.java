/*
 * Carries a single boolean syncing flag, fixed at construction and read through isSyncing.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class CalendarSyncEvent {

    private boolean syncing;

    public CalendarSyncEvent(boolean syncing) {

        this.syncing = syncing;
    }

    public boolean isSyncing() {

        return syncing;
    }
}
