package nl.brabezo.geon.parrocomlib.jobs;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.Metadata;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.service.GCMService;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.authentication.GeonAccountAuthenticator;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.parrocomlib.service.GCMListenerService;
import stubserver.StubRestHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and the push identifier, against the stand-in server. */
public class PushJobsTest extends AppTestBase {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What FCM hands the service: a message with the server's data map. */
    private static RemoteMessage push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage.Builder("parro@fcm.googleapis.com").setData(data).build();
    }

    /** The notification the service shows, by id, in its channel. */
    private static Notification shown(String channel, int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
            // The detail notification, not the role's group summary.
            if (n.getId() == id && !GCMListenerService.SUMMARY_NOTIFICATION_TAG.equals(n.getTag())
                    && channel.equals(n.getNotification().getChannelId())) {
                return n.getNotification();
            }
        }
        return null;
    }

    /** Taps the notification: its content intent opens the app, which shows the texts. */
    private static void open(Notification notification, String... expected) throws Exception {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ParroBaseActivity activity = Robolectric.buildActivity(ParroBaseActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        StartApp.waitFor(() -> StartApp.texts(decor).containsAll(List.of(expected)));
    }

    /**
     * What Play services does when FCM hands out a token: it keeps it in Firebase's store, where
     * FirebaseInstanceId.getInstanceId() finds it.
     */
    private static void fcmIssuesToken(String token) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Class<?> store = Class.forName("com.google.firebase.iid.Store");
        java.lang.reflect.Constructor<?> constructor = store.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        java.lang.reflect.Method save = store.getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(constructor.newInstance(context), "", Metadata.getDefaultSenderId(FirebaseApp.getInstance()), "*",
                token, new Metadata(context).getAppVersionCode());
    }

    /** The device has Play services, which the push service asks for before it registers. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void pushIdentifierIsRegisteredAtLoginRenewedWithANewTokenAndDeletedAtLogOff() throws Exception {
        fcmIssuesToken("fcm-token-1");
        StartApp.signIn(server, StartApp.PARENT);
        StartApp.waitFor(() -> StubRestHost.pushIdentifiers(server).contains("fcm-token-1: " + StartApp.PARENT));

        // FCM rotates the token and tells the service, which registers the new one.
        fcmIssuesToken("fcm-token-2");
        GCMListenerService listener = Robolectric.setupService(GCMListenerService.class);
        listener.onNewToken("fcm-token-2");
        Intent started = shadowOf(listener).getNextStartedService();
        assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMService.class, started).create().handleIntent();
        StartApp.waitFor(() -> StubRestHost.pushIdentifiers(server).contains("fcm-token-2: " + StartApp.PARENT)
                && ((ParroApplication) RuntimeEnvironment.getApplication()).getDaoSession().getPPushIdentifierDao().loadAll()
                .stream().anyMatch(stored -> "fcm-token-2".equals(stored.getHash())));

        // The account is removed (the system asks the authenticator, on a binder thread): the app
        // deletes the identifier with the account's token and logs off at the same time.
        Account account = Constants.getAccount();
        Thread binder = new Thread(() -> {
            try {
                new GeonAccountAuthenticator(RuntimeEnvironment.getApplication()).getAccountRemovalAllowed(null, account);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        binder.start();
        binder.join();
        StartApp.waitFor(() -> !StubRestHost.pushIdentifiers(server).contains("fcm-token-2: " + StartApp.PARENT)
                && !server.getLogin().signedIn(StartApp.PARENT));
    }

    /** The flow the tap starts: the main screen, at the pushed item's tab. */
    private static ApplicationActivityRouter router(Notification notification) {
        return (ApplicationActivityRouter) shadowOf(notification.contentIntent).getSavedIntent()
                .getSerializableExtra(ParroBaseActivity.ROUTER);
    }

    @Test
    public void pushesShowInTheirChannelUpdateTheBadgeAndOpenTheirScreen() throws Exception {
        StartApp.signIn(server, StartApp.PARENT);
        GCMListenerService service = Robolectric.setupService(GCMListenerService.class);

        service.onMessageReceived(push("action", "announcement", "id", "503", "group", "401", "guardian", "301",
                "sender", "Anna de Vries", "content", "De foto's van de excursie staan online.", "badge", "4"));
        // The push's badge, then the counters it has fetched: 4 announcements, 2 calendar items, 1 chat.
        StartApp.waitFor(() -> AccountRepo.getInstance().getBadgeCount() == 7);
        Notification announcement = shown("default", 503);
        assertNotNull(announcement);
        open(announcement, "De foto's van de excursie staan online.");

        service.onMessageReceived(push("action", "chatmessage", "id", "714", "chatRoom", "701", "guardian", "301",
                "sender", "Anna de Vries", "content", "Ik heb het leesboek gevonden.", "badge", "6"));
        Notification chat = shown("chat", 701);
        assertNotNull(chat);
        // The conversation itself (its header), at its last message.
        open(chat, "Tik voor informatie", "Hij heeft zijn leesboek op school laten liggen.");

        service.onMessageReceived(push("action", "calendaritem", "id", "601", "group", "401", "guardian", "301",
                "sender", "Anna de Vries", "content", "Schoolreisje", "badge", "7"));
        Notification calendar = shown("calendar", 601);
        assertNotNull(calendar);
        assertEquals(Long.valueOf(601), router(calendar).getDeepSelectedCalendarItemId());
        assertEquals(1, router(calendar).getCurrentItem());

        // A push for no role in particular still shows.
        service.onMessageReceived(push("action", "pricingplan", "id", "9", "title", "Uw abonnement is gewijzigd", "badge", "7"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(java.util.Arrays.stream(manager.getActiveNotifications()).anyMatch(n ->
                "Uw abonnement is gewijzigd".contentEquals(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void accessRequestNamesTheRequesterAndTheChild() throws Exception {
        StartApp.signIn(server, StartApp.TEACHER);
        GCMListenerService service = Robolectric.setupService(GCMListenerService.class);

        service.onMessageReceived(push("action", "access_request", "id", "12345", "chatRoom", "702", "teacher", "101",
                "interactionEvent", "55", "requesterName", "Sanne Visser", "chatRoomChildName", "Lotte"));
        // Keyed by its interaction event; the text names who asks and about which child.
        Notification request = shown("default", 55);
        assertNotNull(request);
        assertEquals("Sanne Visser wil deelnemen aan het gesprek over Lotte.",
                request.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
