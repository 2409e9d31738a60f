/*
 * Runs account-level flows for a signed-in user against a StubServer that is started before each
 * test and stopped after it: logging off, removal from the system settings, refused sessions,
 * version checks, adding and switching accounts, and refreshing a token. Each user action makes
 * the app start an activity that Robolectric only records, so next waits for that intent and
 * builds the activity itself. selectTab, afterSplash and addTeacherAccount chain these screens,
 * and meStatus asks the server directly which tokens it still accepts.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.FullscreenActivity;
import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.authentication.GeonAccountAuthenticator;
import nl.brabezo.geon.parrocomlib.fragment.ParentLoginFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.fragment.VersionNotSupportedFragment;
import nl.brabezo.geon.parrocomlib.router.VersionNotSupportedRouter;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.service.TokenRefreshService;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of a signed-in user, against the stand-in server. */
public class AccountJobsTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        // @After runs after failed tests too, so the server never outlives its test.
        server.stop();
    }

    /**
     * Tab positions as the tab test shows them: 1 calendar, 2 chats, 3 settings. Clicking the
     * tab's view selects it as a user would.
     */
    static void selectTab(ParroBaseActivity main, int position) {
        TabLayoutBottomFragment tabs = (TabLayoutBottomFragment) main.getSupportFragmentManager().findFragmentById(R.id.master_container);
        ((TabLayout) tabs.getView().findViewById(R.id.tablayout)).getTabAt(position).view.performClick();
    }

    /** The activity the app started last, of the given class, created and shown. */
    static <T extends ParroBaseActivity> T next(ParroBaseActivity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        // Intents for other classes are popped and dropped while waiting, so one started earlier
        // and not yet taken is lost.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && type.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The status of GET me with the access token, as the server answers it now. */
    static int meStatus(StubServer server, String token) {
        try {
            // A plain connection bypasses the app's clients and their token handling, so the
            // status reflects only what the server thinks of the token.
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL(server.getBaseUrl() + "/rest/v1/me").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            // getResponseCode returns an error status such as 401 as a number instead of throwing.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (java.io.IOException e) {
            // The IOException is wrapped unchecked so that the status can be read inside
            // assertions without declaring it.
            throw new IllegalStateException(e);
        }
    }

    /** The parent logs off in My account; with no account left the login opens. */
    @Test
    public void logOffTheOnlyAccountOpensLogin() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        selectTab(main, 3);
        waitFor(() -> main.findViewById(R.id.settings_profile_container) != null);
        main.findViewById(R.id.settings_profile_container).performClick();
        waitFor(() -> main.findViewById(R.id.profile_logout) != null);
        main.findViewById(R.id.profile_logout).performClick();

        // Logging off restarts ParroBaseActivity, which, with no account left, hands over to
        // LoginActivity.
        ParroBaseActivity restart = next(main, ParroBaseActivity.class);
        next(restart, LoginActivity.class);
        assertEquals(0, Constants.getAccounts().length);
        assertTrue(AccountRepo.getInstance().getRolesForAccount(StartApp.PARENT).isEmpty());
    }

    /**
     * The account is removed in the system's account settings: the authenticator, on a
     * binder thread, ends the session at the server and the app drops the account.
     */
    @Test
    public void removalInSystemSettingsEndsTheSession() throws Exception {
        StartApp.signIn(server, StartApp.TEACHER);
        Account account = Constants.getAccount();
        boolean[] allowed = new boolean[1];
        // An exception inside this thread ends only the thread; allowed[0] then stays false and
        // the assertion below fails.
        Thread binder = new Thread(() -> {
            try {
                allowed[0] = new GeonAccountAuthenticator(RuntimeEnvironment.getApplication())
                        .getAccountRemovalAllowed(null, account).getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        binder.start();
        // join makes the thread's write to allowed visible here.
        binder.join();
        assertTrue(allowed[0]);
        // The session ends asynchronously, so both the roles and the server's sign-in are waited
        // for.
        waitFor(() -> AccountRepo.getInstance().getRolesForAccount(StartApp.TEACHER).isEmpty());
        waitFor(() -> !server.getLogin().signedIn(StartApp.TEACHER));
    }

    /** The server refuses the session; the account is logged off and its login shows why. */
    @Test
    public void refusedSessionLogsOffWithItsReason() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // After this the server refuses the parent's tokens, so the next call made by the tab
        // fails.
        server.getLogin().expireAccessTokens();
        selectTab(main, 1);

        FullscreenActivity splash = next(main, FullscreenActivity.class);
        waitFor(() -> splash.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof ParentLoginFragment);
        List<String> texts = StartApp.texts(splash.getWindow().getDecorView());
        // The exact Dutch message must appear among the screen texts.
        assertTrue(texts.toString(), texts.contains("Je bent uitgelogd. Log opnieuw in."));
        assertEquals(0, Constants.getAccounts().length);
    }

    /** The server no longer serves this app version; the main screen gives way to the version screen. */
    @Test
    public void tooOldVersionShowsTheVersionScreen() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // Only the first of the two values is set here; the too-new test sets only the second.
        server.getAccounts().setSupportedVersions("99.0", null);
        selectTab(main, 1);

        waitFor(() -> main.getBaseActivityRouter() instanceof VersionNotSupportedRouter
                && main.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof VersionNotSupportedFragment);
        // Unlike the too-new case, the account stays on the device.
        assertEquals(1, Constants.getAccounts().length);
    }

    /** The server doesn't serve this app version yet; its screen logs the account off, and the login opens. */
    @Test
    public void tooNewVersionLogsOffToTheLogin() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        server.getAccounts().setSupportedVersions(null, "0.9");
        selectTab(main, 1);

        waitFor(() -> main.findViewById(R.id.to_the_store) != null);
        main.findViewById(R.id.to_the_store).performClick();
        // Leaving through the store button restarts ParroBaseActivity, which goes on to the login.
        next(next(main, ParroBaseActivity.class), LoginActivity.class);
        assertEquals(0, Constants.getAccounts().length);
    }

    /**
     * The parent adds the teacher's account through the account manager and the
     * authenticator, then switches to it; the splash shows the account and opens its main screen.
     */
    @Test
    public void addsASecondAccountAndSwitchesToIt() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        addTeacherAccount(server, main);

        // Back in the list, now with both accounts: the teacher's role is chosen.
        waitFor(() -> LoginJobsTest.click(main.getWindow().getDecorView(), "Basisschool De Regenboog"));
        FullscreenActivity splash = next(main, FullscreenActivity.class);
        assertTrue(StartApp.texts(splash.getWindow().getDecorView()).toString(),
                StartApp.texts(splash.getWindow().getDecorView()).contains("Leerkracht"));
        afterSplash(splash);
        assertEquals(StartApp.TEACHER, Constants.getAccount().name);
        // The role id follows the chosen account; the hand-over test expects another id for the
        // parent.
        assertEquals(Long.valueOf(101), Constants.getAuthRoleId());
    }

    /** With two accounts: the teacher logs off and the parent's account takes over after the splash. */
    @Test
    public void logOffHandsOverToTheOtherAccount() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        addTeacherAccount(server, main);
        waitFor(() -> LoginJobsTest.click(main.getWindow().getDecorView(), "Basisschool De Regenboog"));
        // The splash opens the teacher's main screen, where the teacher logs off next.
        ParroBaseActivity teacher = afterSplash(next(main, FullscreenActivity.class));
        selectTab(teacher, 3);
        waitFor(() -> teacher.findViewById(R.id.settings_profile_container) != null);
        teacher.findViewById(R.id.settings_profile_container).performClick();
        waitFor(() -> teacher.findViewById(R.id.profile_logout) != null);
        teacher.findViewById(R.id.profile_logout).performClick();

        // After the teacher logs off, a splash again leads to the main screen, now for the parent.
        afterSplash(next(teacher, FullscreenActivity.class));
        assertEquals(1, Constants.getAccounts().length);
        assertEquals(StartApp.PARENT, Constants.getAccount().name);
        assertEquals(Long.valueOf(301), Constants.getAuthRoleId());
    }

    /** The splash's two seconds pass; the main screen it opens. */
    static ParroBaseActivity afterSplash(FullscreenActivity splash) throws Exception {
        // Advancing the looper clock by 3 seconds passes the splash's delay, so it starts the main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ParroBaseActivity main = next(splash, ParroBaseActivity.class);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof TabLayoutBottomFragment);
        return main;
    }

    /** From the account list, the account manager and the authenticator add the teacher's account. */
    static void addTeacherAccount(StubServer server, ParroBaseActivity main) throws Exception {
        selectTab(main, 3);
        waitFor(() -> main.findViewById(R.id.settings_accounts_container) != null);
        main.findViewById(R.id.settings_accounts_container).performClick();
        waitFor(() -> main.findViewById(R.id.add_account) != null);
        main.findViewById(R.id.add_account).performClick();

        // The account manager's part: the authenticator names the activity that adds the account.
        Bundle[] result = new Bundle[1];
        // onResult stores the bundle that ends the add flow; onError fails the test with the
        // authenticator's message.
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { result[0] = value; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { throw new AssertionError(message); }
        });
        // addAccount does not show the login itself; its bundle carries the intent for it, which
        // the test starts here.
        Intent add = new GeonAccountAuthenticator(RuntimeEnvironment.getApplication()).addAccount(response,
                "nl.brabezo.geon.parrocom", "Full access", null, new Bundle()).getParcelable(AccountManager.KEY_INTENT);
        // The login covers the main screen, which pauses until the login is done.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performPause");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, add).setup();
        controller.get().findViewById(R.id.login_as_teacher).performClick();
        LoginJobsTest.browse(server, controller, StartApp.TEACHER);
        // The response is filled in when the login finishes adding the account.
        waitFor(() -> result[0] != null);
        assertEquals(2, Constants.getAccounts().length);

        // The login is destroyed before the main screen resumes, as when a covering activity
        // finishes.
        controller.pause().stop().destroy();
        // The argument types must match the hidden performResume signature exactly, or the
        // reflective call fails.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "login done"));
    }

    /**
     * 58 minutes on, the hour-long token is about to expire; the next call has it refreshed
     * through TokenRefreshService and goes on with the new token.
     */
    @Test
    public void expiringTokenIsRefreshedBeforeTheCall() throws Exception {
        // The system's part of bindService: the service the app binds to, created and bound.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), TokenRefreshService.class);
        // The binding is registered before signing in, so any bindService the app makes for
        // TokenRefreshService gets this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), TokenRefreshService.class),
                Robolectric.setupService(TokenRefreshService.class).onBind(bind));
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        String old = Constants.getAccessToken(Constants.getAccount());
        try {
            // Only Joda time moves 58 minutes ahead; the system clock and meStatus are unaffected,
            // so the app sees the token two minutes from its end.
            DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + Duration.ofMinutes(58).toMillis());
            selectTab(main, 2);
            // The chat room's name shows only after the call, which needed the refreshed token,
            // has succeeded.
            waitFor(() -> StartApp.texts(main.getWindow().getDecorView()).contains("Ouders groep 3"));
            String renewed = Constants.getAccessToken(Constants.getAccount());
            assertTrue(!old.equals(renewed));
            // The server now refuses the old token and accepts the new one.
            assertEquals(401, meStatus(server, old));
            assertEquals(200, meStatus(server, renewed));
        } finally {
            // Joda's clock is process-wide; without this reset later tests would run at the fixed
            // time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
