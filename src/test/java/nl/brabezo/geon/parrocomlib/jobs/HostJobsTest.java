/*
 * Robolectric tests against a stub REST server that is started before and stopped after each test.
 * One test builds databases in every older schema by hand with raw SQL and lets DatabaseHelper
 * migrate them when they are opened. Another checks that returning to the foreground counts as
 * exactly one app open and that a plan push refreshes the account info. The last drives the
 * receivers for calendar sync progress, connectivity, the feedback alarm and the delete sync,
 * through the bus, platform service shadows and each receiver's onReceive.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;

import com.squareup.otto.Subscribe;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivityTest;
import nl.brabezo.geon.parrocomlib.broadcast.ConnectionChangeReceiver;
import nl.brabezo.geon.parrocomlib.broadcast.FeedbackNotificationReceiver;
import nl.brabezo.geon.parrocomlib.broadcast.SceduleDeleteSyncReceiver;
import nl.brabezo.geon.parrocomlib.broadcast.SyncingBroadcastReceiver;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.SyncProgressEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.parrocomlib.service.GCMListenerService;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.entities.DaoMaster;
import nl.brabezo.geon.parrocomlib.entities.DatabaseHelper;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import stubserver.StubRestHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The database upgrade, the account refresh and app-open ping, the receivers. */
public class HostJobsTest extends AppTestBase {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The tables as an installed app of that schema version left them, with one role of the parent. */
    private static void createOldDatabase(String name, int version) {
        // Columns are added by version: ACCOUNT_ID and PUSH_IDENTIFIER_ID from 2, the
        // PCALENDAR_META table from 3, EMAIL from 4 and UNREAD_SYSTEM_NEWS_ITEMS from 5.
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
        db.execSQL("CREATE TABLE \"PROLE\" (\"_id\" INTEGER PRIMARY KEY ,\"ACCOUNT_NAME\" TEXT NOT NULL ,"
                + "\"SCHOOL_NAME\" TEXT,\"USER_NAME\" TEXT,\"BRIN\" TEXT," + (version >= 4 ? "\"EMAIL\" TEXT," : "")
                + "\"IDENTITY_TYPE\" TEXT,\"ROLE_ID\" INTEGER NOT NULL ,\"SELECTED\" INTEGER NOT NULL ,"
                + "\"UNREAD_ANNOUNCEMENTS\" INTEGER NOT NULL ,\"UNREAD_CALENDAR_ITEMS\" INTEGER NOT NULL ,"
                + "\"UNREAD_CHATROOMS\" INTEGER NOT NULL ," + (version >= 5 ? "\"UNREAD_SYSTEM_NEWS_ITEMS\" INTEGER NOT NULL ," : "")
                + "\"UNREAD_TOTAL\" INTEGER NOT NULL ,\"UNREAD_OTHER_ACCOUNTS\" INTEGER NOT NULL"
                + (version >= 2 ? ",\"ACCOUNT_ID\" INTEGER" : "") + ");");
        db.execSQL("CREATE TABLE \"PPUSH_IDENTIFIER\" (\"_id\" INTEGER PRIMARY KEY NOT NULL ,"
                + (version >= 2 ? "\"PUSH_IDENTIFIER_ID\" INTEGER NOT NULL ," : "")
                + "\"HASH\" TEXT NOT NULL ,\"NOTIFIED_DATE\" INTEGER NOT NULL ,\"ACCOUNT_NAME\" TEXT NOT NULL UNIQUE ,\"SELF\" TEXT NOT NULL );");
        if (version >= 3) {
            db.execSQL("CREATE TABLE \"PCALENDAR_META\" (\"_id\" INTEGER PRIMARY KEY ,\"LOCAL_CALENDAR_ID\" INTEGER,"
                    + "\"MODIFIED_SINCE\" INTEGER,\"SERVER_ITEMS\" INTEGER,\"LOCAL_ITEMS\" INTEGER);");
        }
        // The literal values fill SELECTED 1, UNREAD_ANNOUNCEMENTS 2, UNREAD_CALENDAR_ITEMS 0,
        // UNREAD_CHATROOMS 1, UNREAD_TOTAL 3 and UNREAD_OTHER_ACCOUNTS 0. ACCOUNT_ID stays null;
        // the upgrade test later checks both that total and that null.
        db.execSQL("INSERT INTO PROLE (ACCOUNT_NAME, USER_NAME, IDENTITY_TYPE, ROLE_ID, SELECTED, UNREAD_ANNOUNCEMENTS,"
                + " UNREAD_CALENDAR_ITEMS, UNREAD_CHATROOMS, UNREAD_TOTAL, UNREAD_OTHER_ACCOUNTS" + (version >= 5 ? ", UNREAD_SYSTEM_NEWS_ITEMS" : "")
                + ") VALUES (?, ?, ?, ?, 1, 2, 0, 1, 3, 0" + (version >= 5 ? ", 0" : "") + ")",
                new Object[]{StartApp.PARENT, "P. Bakker", "GUARDIAN", 301L});
        // Storing the old version number makes DatabaseHelper see an older schema when it opens
        // the file, so its upgrade runs from that number.
        db.setVersion(version);
        db.close();
    }

    private static List<String> columns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        }
        return columns;
    }

    @Test
    public void databaseOfEveryOlderSchemaIsUpgradedInPlace() throws Exception {
        StartApp.signIn(server, StartApp.PARENT);
        // Each version gets its own database file, so the upgrades never share state. The loop
        // stops one below DaoMaster.SCHEMA_VERSION, the current schema.
        for (int version = 1; version < DaoMaster.SCHEMA_VERSION; version++) {
            String name = "parro-db-v" + version;
            createOldDatabase(name, version);
            // getWritableDb opens the file; because its stored version is lower, the upgrade runs
            // here, before any column is read.
            Database db = new DatabaseHelper(RuntimeEnvironment.getApplication(), name).getWritableDb();
            assertTrue(columns(db, "PROLE").containsAll(List.of("ACCOUNT_ID", "EMAIL", "UNREAD_SYSTEM_NEWS_ITEMS")));
            assertTrue(columns(db, "PPUSH_IDENTIFIER").contains("PUSH_IDENTIFIER_ID"));
            assertTrue(columns(db, "PCALENDAR_META").contains("LOCAL_CALENDAR_ID"));
            // The wait ends once some role has an account id; for the version 1 file that column
            // only arrived with the upgrade.
            if (version == 1) {
                // Schema 1 kept no account ids: the roles are fetched again from the server.
                StartApp.waitFor(() -> new DaoMaster(db).newSession().getPRoleDao().loadAll().stream().anyMatch(r -> r.getAccountId() != null));
            }
            List<PRole> roles = new DaoMaster(db).newSession().getPRoleDao().loadAll();
            // The database name is the failure message. A single row shows the fetched role did
            // not sit beside the hand-inserted one.
            assertEquals(name, 1, roles.size());
            assertEquals(Long.valueOf(301), roles.get(0).getRoleId());
            // Schema 1 expects the fetched role, with account id 32 and unread total 0. Later
            // schemas keep the inserted row, whose ACCOUNT_ID was left null and whose UNREAD_TOTAL
            // was inserted as 3.
            assertEquals(version == 1 ? Long.valueOf(32) : null, roles.get(0).getAccountId());
            assertEquals(version == 1 ? 0 : 3, roles.get(0).getUnreadTotal());
        }
    }

    @Test
    public void foregroundPingsTheServerAndAPlanPushRefreshesTheAccount() throws Exception {
        StartApp.signIn(server, StartApp.PARENT);
        // The baseline is taken after signIn, so only opens caused by this test are compared.
        int opened = StubRestHost.timesOpened(server, StartApp.PARENT);

        // The user leaves the app and comes back to it.
        ActivityController<ParroBaseActivity> controller = Robolectric.buildActivity(ParroBaseActivity.class,
                ParroBaseActivityTest.launcherIntent()).setup();
        controller.pause().stop();
        // The app-wide UI_HIDDEN trim callback is sent between stopping and restarting the
        // activity, as the platform does when the app's UI leaves the screen.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.start().resume();
        // Waits for at least one more open; the final assert pins it to exactly one.
        StartApp.waitFor(() -> StubRestHost.timesOpened(server, StartApp.PARENT) >= opened + 1);

        // The account changed on the server; a push about the plan has the app fetch it again.
        StubRestHost.renameIdentity(server, StartApp.PARENT, "Piet");
        // The message goes straight to a service instance built by Robolectric. Its action is
        // pricingplan, and the wait below then sees the renamed first name in the account info.
        Robolectric.setupService(GCMListenerService.class).onMessageReceived(new RemoteMessage.Builder("parro@fcm.googleapis.com")
                .setData(Map.of("action", "pricingplan", "id", "1", "guardian", "301", "title", "Uw abonnement is gewijzigd")).build());
        StartApp.waitFor(() -> "Piet".equals(Constants.getMyAccountInfo().getFirstName()));
        // Going to the background told the server nothing; only the return did.
        assertEquals(opened + 1, StubRestHost.timesOpened(server, StartApp.PARENT));
    }

    @Test
    public void receiversRelaySyncStateAndFireTheirAlarms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ParroBaseActivityTest.addGuardianAccount();
        List<Integer> progress = new ArrayList<>();
        // Collects every SyncProgressEvent value posted on the bus while this listener is
        // registered.
        Object listener = new Object() {
            @Subscribe
            public void onProgress(SyncProgressEvent event) {
                progress.add(event.getProgress());
            }
        };
        BusProvider.getInstance().register(listener);
        // The finally unregisters the listener even when an assert fails, so it stops collecting
        // events from the shared bus.
        try {
            // The sync adapter tells the app how far the phone calendar sync is.
            SyncingBroadcastReceiver.sendBroadcast(context, true);
            SyncingBroadcastReceiver.showProgress(context, 40);
            // The broadcasts are handled on the main looper, so it is idled before the syncing
            // flag and the collected progress are read.
            ShadowLooper.idleMainLooper();
            assertTrue(AccountRepo.getInstance().isCalendarSyncing());
            assertEquals(List.of(40), progress);
        } finally {
            BusProvider.getInstance().unregister(listener);
        }

        // Offline, then back online.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(ConnectionChangeReceiver.isConnected(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectionChangeReceiver.isConnected(context));

        // The feedback question is due in an hour; after a reboot its alarm is set again, and when
        // it goes off the notification opens the calendar with the feedback form.
        long due = System.currentTimeMillis() + 3600 * 1000;
        // The due time is written under FEEDBACK_NOTIFICATION_MILLIS in the preferences named
        // after the account type; the alarm is expected at exactly that moment.
        context.getSharedPreferences(Constants.ACCOUNT_TYPE(), Context.MODE_PRIVATE).edit().putLong("FEEDBACK_NOTIFICATION_MILLIS", due).commit();
        new FeedbackNotificationReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs());
        // The alarm's pending intent is unwrapped and its saved intent is handed to the receiver,
        // which is how the test makes the alarm go off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new FeedbackNotificationReceiver().onReceive(context, fired);
        Notification feedback = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // The notification's content intent carries an ApplicationActivityRouter under the ROUTER
        // key, the extra ParroBaseActivity reads on create; the test checks its current item.
        ApplicationActivityRouter router = (ApplicationActivityRouter) shadowOf(feedback.contentIntent).getSavedIntent()
                .getSerializableExtra(ParroBaseActivity.ROUTER);
        assertEquals(1, router.getCurrentItem());

        // Parro events were left in a calendar being removed: the alarm asks for another delete sync.
        new SceduleDeleteSyncReceiver().onReceive(context, new Intent(context, SceduleDeleteSyncReceiver.class).putExtra("DELETE_CALENDAR_ID", 12L));
        // The calendar id given in the intent, 12, must reach the extras of the sync requested for
        // the guardian account on the calendar provider authority unchanged.
        assertEquals(12L, ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras.getLong("DELETE_CALENDAR_ID"));
    }
}
