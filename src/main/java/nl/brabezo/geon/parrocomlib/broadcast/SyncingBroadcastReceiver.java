/*
 * Relays calendar sync state through broadcasts. sendBroadcast and showProgress wrap a syncing
 * flag or a progress value in an intent with this class's actions. onReceive turns the flag into
 * AccountRepo state and the progress into a SyncProgressEvent on the bus. The provider-changed
 * action matches a branch that changes neither.
 */
package nl.brabezo.geon.parrocomlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.SyncProgressEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;

public class SyncingBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "nl.brabezo.geon.parrocomlib.ACTION_SYNCING";
    public static final String ACTION_SYNC_PROGRESS   = "nl.brabezo.geon.parrocomlib.SYNC_PROGRESS";

    private static final String ACTION_UPDATE_CALENDAR = "android.intent.action.PROVIDER_CHANGED";

    public static final String SYNC_MESSAGE          = "SYNC_MESSAGE";
    public static final String SYNC_PROGRESS         = "SYNC_PROGRESS";

    /**
     * The intent names only an action, so it reaches whichever receivers are registered for
     * ACTION_RECEIVE_MESSAGE, not this class specifically.
     */
    public static void sendBroadcast(Context context, Boolean syncing) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(SYNC_MESSAGE, syncing);
        context.sendBroadcast(intent);
    }

    /**
     * The progress goes out as an int extra; a null Integer cannot be unboxed here.
     */
    public static void showProgress(Context context, Integer progress) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SYNC_PROGRESS);
        intent.putExtra(SYNC_PROGRESS, progress);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        if (action.equals(ACTION_RECEIVE_MESSAGE)) {
            // A missing flag reads as false, so a broadcast without the extra marks syncing as
            // stopped.
            Boolean value = data.getBooleanExtra(SYNC_MESSAGE, false);
            AccountRepo.getInstance().setCalendarSyncing(value);
        } else if (action.equals(ACTION_SYNC_PROGRESS)) {
            // A missing progress value arrives as -1 and is still posted, so subscribers have to
            // accept -1.
            Integer value = data.getIntExtra(SYNC_PROGRESS, -1);
            BusProvider.getInstance().post(new SyncProgressEvent(value));
        } else if (action.equals(ACTION_UPDATE_CALENDAR)){
        }

    }
}
