/*
 * Robolectric tests that link the Parro calendar to a phone calendar, run the resulting syncs, and
 * open the feedback form that linking schedules. PhoneCalendars provides the calendar provider
 * with its database, StartApp signs in against a stub server, and AccountRepo holds the link state
 * that the tests check. Syncs are never run by the system here: performRequestedSync reads the
 * extras of the app's last request, binds SyncService so that it fills its static adapter, and
 * runs onPerformSync on a thread of its own. startServer clears that static field, so each test
 * binds a fresh adapter. events() flattens the provider's rows into strings in the same format
 * that event() builds, so whole lists can be compared at once.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.broadcast.FeedbackNotificationReceiver;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.FeedbackBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.PhoneCalendarSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.service.SyncAdapter;
import nl.brabezo.geon.parrocomlib.service.SyncService;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Parro calendar synced into a phone calendar and unlinked again, and the feedback form about it. */
public class CalendarSyncJobsTest extends AppTestBase {

    /**
     * Created fresh by startServer for each test and stopped after it.
     * syncWithoutServerWritesNothing stops it early.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
        // One sync adapter serves the process; this test's app is a new process.
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calendar tab, its menu, "Koppel agenda": the sheet with the phone's calendars. */
    private static PhoneCalendarSelectFragment openSyncSheet(ParroBaseActivity main) throws Exception {
        // The main screen's master fragment is the bottom tab layout, and tab index 1 is the
        // calendar tab.
        TabLayoutBottomFragment tabs = (TabLayoutBottomFragment) JobScreens.master(main);
        ((com.google.android.material.tabs.TabLayout) tabs.getView().findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        // A one-element array is used because the lambda can only assign into an effectively final
        // holder.
        Fragment[] inner = new Fragment[1];
        StartApp.waitFor(() -> (inner[0] = tabs.getChildFragmentManager().findFragmentById(R.id.inner_fragment)) instanceof CalendarItemOverviewFragment
                && inner[0].getView() != null);
        inner[0].getView().findViewById(R.id.menu_button).performClick();
        JobScreens.tapInPopup("Koppel agenda");
        // The menu entry shows the sheet as a fragment of the main activity, so it is found there.
        return (PhoneCalendarSelectFragment) sheet(main, PhoneCalendarSelectFragment.class);
    }

    private static Fragment sheet(FragmentActivity activity, Class<?> type) throws InterruptedException {
        // Polls for the first fragment of the type in the activity's own manager that already has
        // a view. Child managers are not searched.
        Fragment[] sheet = new Fragment[1];
        StartApp.waitFor(() -> (sheet[0] = activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null)) != null && sheet[0].getView() != null);
        return sheet[0];
    }

    /** The sync the app requested last, run by the bound adapter as the sync manager runs it. */
    private static void performRequestedSync(Account account) throws Exception {
        // These are the extras of the last sync request for this account and authority, for
        // example the DELETE_CALENDAR_ID of an unlink.
        Bundle extras = ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras;
        // Binding with the sync adapter action makes the service fill its static syncAdapter,
        // which the next line reads.
        Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        SyncAdapter adapter = ReflectionHelpers.getStaticField(SyncService.class, "syncAdapter");
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(CalendarContract.AUTHORITY);
        // The sync runs on its own thread, as the sync manager runs adapters, and the test blocks
        // until that thread ends.
        Thread sync = new Thread(() -> adapter.onPerformSync(account, extras, CalendarContract.AUTHORITY, client, new SyncResult()));
        sync.start();
        StartApp.waitFor(() -> !sync.isAlive());
        // The client is closed only after the sync has finished using it.
        client.close();
    }

    /** From the calendar tab's menu the parent picks the new calendar of her role; returns its id. */
    private static long linkNewCalendar(ParroBaseActivity main, PhoneCalendars phone) throws Exception {
        PhoneCalendarSelectFragment sheet = openSyncSheet(main);
        // Choosing "School" makes the app create a new phone calendar.
        ChatJobsTest.click(ChatJobsTest.find(sheet.getView(), "School"));
        // Exactly one calendar must exist with name 301, the parent's account and display name
        // School. 301 is also the key under which AccountRepo keeps the link.
        List<String> calendar = phone.rows("SELECT _id FROM calendars WHERE " + Calendars.NAME + " = '301' AND "
                + Calendars.ACCOUNT_NAME + " = ? AND " + Calendars.CALENDAR_DISPLAY_NAME + " = 'School'", StartApp.PARENT);
        assertEquals(1, calendar.size());
        assertEquals(Long.valueOf(calendar.get(0)), AccountRepo.getInstance().getCalendarMeta(301L).getLocalCalendarId());
        return Long.parseLong(calendar.get(0));
    }

    private static String event(String title, long event, DateTime start, long calendar) {
        // Must match the projection of events(): title, start millis, calendar id and event id
        // joined by "|". For example, "Schoolreisje|<millis>|7|601".
        return title + "|" + start.getMillis() + "|" + calendar + "|" + event;
    }

    private static List<String> events(PhoneCalendars phone) {
        // instr finds the 1-based position p of "/calendar/", which is 10 characters long, so p +
        // 10 is the first character after it. Three characters are taken, which fits three-digit
        // ids such as 601. Rows are sorted by start time.
        return phone.rows("SELECT " + Events.TITLE + " || '|' || " + Events.DTSTART + " || '|' || " + Events.CALENDAR_ID
                + " || '|' || substr(" + Events.DESCRIPTION + ", instr(" + Events.DESCRIPTION + ", '/calendar/') + 10, 3)"
                + " FROM events ORDER BY " + Events.DTSTART);
    }

    /** The parent links the Parro calendar to a new phone calendar; the sync writes her items into it. */
    @Test
    public void linkingWritesTheCalendarItemsIntoANewPhoneCalendar() throws Exception {
        PhoneCalendars phone = PhoneCalendars.install();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        long calendar = linkNewCalendar(main, phone);
        Account account = Constants.getAccount();
        // Linking registers exactly one periodic sync for the account.
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, CalendarContract.AUTHORITY).size());

        performRequestedSync(account);
        LocalDate today = LocalDate.now();
        // The three items in start order: tomorrow 08:45, in four days 08:30, in nine days 19:30,
        // each with its server id and in the new calendar.
        assertEquals(List.of(event("Luizencontrole", 603, today.plusDays(1).toDateTime(new LocalTime(8, 45)), calendar),
                event("Schoolreisje", 601, today.plusDays(4).toDateTime(new LocalTime(8, 30)), calendar),
                event("Ouderavond groep 6", 602, today.plusDays(9).toDateTime(new LocalTime(19, 30)), calendar)), events(phone));
        // Once the sync has finished, the repository no longer reports a sync in progress.
        assertEquals(false, AccountRepo.getInstance().isCalendarSyncing());

        // The teacher cancels one item; the next sync marks its event cancelled in place.
        assertTrue(JobScreens.serverCall(server, "PUT", "event/603/cancel?silent=false", true, null).startsWith("204 "));
        performRequestedSync(account);
        // Still three rows: the cancelled item keeps its event, whose status changes instead of
        // the row being deleted.
        assertEquals(3, events(phone).size());
        assertEquals(List.of(String.valueOf(Events.STATUS_CANCELED)), phone.rows("SELECT " + Events.STATUS + " FROM events WHERE title = 'Luizencontrole'"));
    }

    /** Robolectric's sync settings lack isSyncPending; this test runs each requested sync before the next tap. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncSettings extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }

    /** She linked her own phone calendar and unlinks it with "Niet delen": the sync takes the Parro events out of it. */
    @Test
    @Config(shadows = ShadowSyncSettings.class)
    public void unlinkingRemovesTheParroEventsFromThePhoneCalendar() throws Exception {
        PhoneCalendars phone = PhoneCalendars.install();
        ContentValues own = new ContentValues();
        own.put(Calendars.ACCOUNT_NAME, "pieter.bakker@gmail.example");
        own.put(Calendars.ACCOUNT_TYPE, "com.google");
        own.put(Calendars.CALENDAR_DISPLAY_NAME, "Gezin");
        own.put(Calendars.VISIBLE, 1);
        // A calendar of the parent's own, under a Google account type, with one private event, so
        // the test can check that unlinking leaves these alone.
        long calendar = phone.db.insert("calendars", null, own);
        phone.db.execSQL("INSERT INTO events (calendar_id, title, dtstart) VALUES (?, 'Verjaardag oma', 0)", new Object[] {calendar});
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        PhoneCalendarSelectFragment sheet = openSyncSheet(main);
        // Picking the own calendar by its account name links the Parro calendar to it instead of
        // creating a new one.
        ChatJobsTest.click(ChatJobsTest.find(sheet.getView(), "pieter.bakker@gmail.example"));
        assertEquals(Long.valueOf(calendar), AccountRepo.getInstance().getCalendarMeta(301L).getLocalCalendarId());
        Account account = Constants.getAccount();
        performRequestedSync(account);
        // Three Parro events plus the private one make four in the own calendar.
        assertEquals(4, phone.rows("SELECT title FROM events WHERE calendar_id = ?", String.valueOf(calendar)).size());

        // A tall screen, so that the whole list of calendars shows.
        View window = sheet.getDialog().getWindow().getDecorView();
        // Measuring and laying out an 8000-pixel-high window lays out every row of the sheet,
        // including "Niet delen".
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 8000);
        ChatJobsTest.click(ChatJobsTest.find(sheet.getView(), "Niet delen"));
        // Unlinking requests a sync that carries the id of the calendar to clean, clears the
        // stored link and removes the periodic sync.
        assertEquals(calendar, ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras.getLong("DELETE_CALENDAR_ID"));
        assertNull(AccountRepo.getInstance().getCalendarMeta(301L).getLocalCalendarId());
        assertEquals(0, ContentResolver.getPeriodicSyncs(account, CalendarContract.AUTHORITY).size());
        // That sync takes only the Parro events out of the own calendar, which stays together with
        // its private event.
        performRequestedSync(account);
        assertEquals(List.of("Gezin"), phone.rows("SELECT " + Calendars.CALENDAR_DISPLAY_NAME + " FROM calendars"));
        assertEquals(List.of("Verjaardag oma"), phone.rows("SELECT title FROM events"));
    }

    /** A sync without the server writes nothing and keeps its mark, so the next one fetches everything. */
    @Test
    public void syncWithoutServerWritesNothing() throws Exception {
        PhoneCalendars phone = PhoneCalendars.install();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        linkNewCalendar(main, phone);
        // With the server gone, the sync's requests fail.
        server.stop();
        performRequestedSync(Constants.getAccount());
        assertEquals(List.of(), events(phone));
        // The modified-since mark stays null, so the next sync fetches everything again.
        assertNull(AccountRepo.getInstance().getCalendarMeta(301L).getModifiedSince());
        assertEquals(false, AccountRepo.getInstance().isCalendarSyncing());
    }

    /** A fortnight after the parent linked a phone calendar, its alarm's notification opens the calendar tab with the feedback form. */
    @Test
    public void feedbackNotificationOpensTheFormOnTheCalendarTab() throws Exception {
        PhoneCalendars phone = PhoneCalendars.install();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        linkNewCalendar(main, phone);
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Of all scheduled alarms, picks the one whose pending intent targets the feedback
        // receiver. get() fails the test if linking scheduled no such alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream().filter(each -> FeedbackNotificationReceiver.class.getName()
                .equals(shadowOf(each.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        // Linking set the alarm more than thirteen days ahead.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + Duration.ofDays(13).toMillis());
        // Its time comes, and the system sends the alarm's broadcast.
        DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime);
        // finally puts the Joda clock back on system time even if firing fails, so later code sees
        // the real time.
        try {
            alarms.fireAlarm(alarm);
            // Idling delivers the alarm's broadcast, and the receiver posts the notification.
            ShadowLooper.idleMainLooper();
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // The feedback notification is read by id 2.
        Notification feedback = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);

        // Building the activity from the notification's content intent opens the app as a tap on
        // that notification would.
        ParroBaseActivity opened = Robolectric.buildActivity(ParroBaseActivity.class, shadowOf(feedback.contentIntent).getSavedIntent()).setup().get();
        Fragment sheet = sheet(opened, FeedbackBottomSheetFragment.class);
        assertTrue(StartApp.texts(sheet.getView()).contains("Feedback"));
        WebView form = sheet.getView().findViewById(R.id.webview);
        // The form's web view must have loaded an https address.
        assertTrue(shadowOf(form).getLastLoadedUrl().startsWith("https://"));
        TabLayoutBottomFragment tabs = (TabLayoutBottomFragment) JobScreens.master(opened);
        // Besides the form, the calendar tab must be the one that shows.
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.inner_fragment) instanceof CalendarItemOverviewFragment);
    }
}
