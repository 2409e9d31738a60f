/*
 * Reads the calendar id from the alarm's intent and, when there is one, asks the platform to run
 * the sync of the app's account for the calendar provider again. The same extra key is passed on
 * in the sync extras, so the sync adapter gets the id.
 */
package nl.brabezo.geon.parrocomlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;

import nl.brabezo.geon.parrocomlib.Constants;

/**
 * Target of the alarm SyncAdapter sets while Parro events are left in a calendar being deleted:
 * asks for another delete sync of that calendar.
 */
public class SceduleDeleteSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long calendarId = intent.getLongExtra("DELETE_CALENDAR_ID", -1L);
        // A missing extra yields -1, so an id of zero or less requests no sync.
        if (calendarId > 0) {
            Bundle extras = new Bundle();
            extras.putLong("DELETE_CALENDAR_ID", calendarId);
            // Lets the sync go on even when it removes many rows, which the sync framework would
            // otherwise halt, and marks it manual so it runs without waiting for the usual sync
            // settings.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY, extras);
        }
    }
}
