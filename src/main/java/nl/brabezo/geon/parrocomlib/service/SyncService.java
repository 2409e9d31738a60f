/*
 * Creates the process-wide SyncAdapter on the first onCreate, under a lock so it is made only
 * once, and returns that adapter's binder on every bind.
 */
package nl.brabezo.geon.parrocomlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the sync manager for the calendar sync. One SyncAdapter serves every bind.
 */
public class SyncService extends Service {

    /**
     * The fields are static, so the adapter outlives any one service instance and a recreated
     * service reuses it.
     */
    private static final Object syncAdapterLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                // The application context is used, so the adapter does not keep this service
                // alive.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter is set by the time it is used here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
