/*
 * Robolectric tests that run the login flows from the launcher screen against a StubServer started
 * for each test and stopped after. browse plays the browser: it takes the authorize intent the
 * LoginActivity fired and asks the server for the redirect as a given user. It then delivers that
 * redirect through a new intent, with the activity stopped and restarted as when coming back from
 * a browser tab. mainScreen waits for the hand-over to ParroBaseActivity and builds it, while
 * click and roleDialog drive the school choice. The tests then check what the app stored: account,
 * roles, chosen role id and environment.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivityTest;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.parrocomlib.fragment.RoleSelectDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.EnvironmentRepo;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login jobs from the launcher, against the stand-in server. */
public class LoginJobsTest extends AppTestBase {

    /** A teacher at two schools (seed: teachers 103 and 104). */
    static final String TWO_SCHOOLS = "carla.mulder";

    /**
     * Made anew before each test, so no test sees server state another test left behind.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the browser: the authorize URL the app opened, signed in as the user, comes back as the redirect. */
    static void browse(StubServer server, ActivityController<? extends LoginActivity> controller, String user) throws Exception {
        LoginActivity login = controller.get();
        Intent[] tab = new Intent[1];
        // The array carries the caught intent out of the lambda. getNextStartedActivity takes
        // intents off the list, and ones without data are passed over until the authorize URL
        // comes.
        waitFor(() -> (tab[0] = shadowOf(login).getNextStartedActivity()) != null && tab[0].getData() != null);
        // The server signs the user in and gives the redirect URL with its code, where a browser
        // would land.
        String redirect = server.redirectFor(tab[0].getData().toString(), user);
        // Pause and stop before the new intent, then restart and resume, match the lifecycle of
        // returning from a browser tab, so the redirect is handled as on a device.
        controller.pause().stop();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        controller.restart().resume();
    }

    /** The main screen the login hands over to once it finishes. */
    static ParroBaseActivity mainScreen(LoginActivity login) throws Exception {
        Intent[] main = new Intent[1];
        // Started intents for other activities are taken off and skipped until the one for
        // ParroBaseActivity comes.
        waitFor(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null
                && ParroBaseActivity.class.getName().equals(main[0].getComponent().getClassName()));
        // Robolectric does not start the activity, so it is built from the captured intent. The
        // wait for TabLayoutBottomFragment marks the main screen as ready.
        ParroBaseActivity activity = Robolectric.buildActivity(ParroBaseActivity.class, main[0]).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof TabLayoutBottomFragment);
        return activity;
    }

    /** Clicks the first clickable view that holds the text. */
    static boolean click(View view, String text) {
        // Unlike JobScreens.find, this needs the whole text to match and does not look at
        // visibility.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs to the first ancestor with a click listener and returns what its performClick
            // returns. If there is none, a plain TextView falls through and yields false.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Stops at the first success, so at most one view is clicked.
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static DialogFragment roleDialog(LoginActivity login) {
        // Only a RoleSelectDialogFragment whose dialog exists counts, so the waits end once the
        // dialog is really built, not merely added.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RoleSelectDialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** A teacher of two schools signs in and chooses one; the account and both roles are stored. */
    @Test
    public void teacherOfTwoSchoolsChoosesOne() throws Exception {
        ActivityController<LoginActivity> controller = StartApp.launchLogin();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_as_teacher).performClick();
        browse(server, controller, TWO_SCHOOLS);

        // The role dialog appears because the account has two roles, and its texts must name both
        // schools.
        waitFor(() -> roleDialog(login) != null);
        View dialog = roleDialog(login).getDialog().getWindow().getDecorView();
        List<String> texts = StartApp.texts(dialog);
        assertTrue(texts.toString(), texts.contains("Basisschool De Regenboog") && texts.contains("OBS Het Anker"));
        // Both roles and the account are stored before any choice is made.
        List<PRole> roles = AccountRepo.getInstance().getRolesForAccount(TWO_SCHOOLS);
        assertEquals(2, roles.size());
        assertEquals(TWO_SCHOOLS, Constants.getAccounts()[0].name);

        // Choosing the second school makes its teacher role, 104, the auth role.
        assertTrue(click(dialog, "OBS Het Anker"));
        ParroBaseActivity main = mainScreen(login);
        assertEquals(Long.valueOf(104), Constants.getAuthRoleId());
        assertTrue(main.getBaseActivityRouter() != null);
    }

    /**
     * A parent signs in by e-mail; the IdP lookup sends this one to ParnasSys, and as a teacher
     * of two schools the parent login asks which school.
     */
    @Test
    public void parentAtParnasSysIdpChoosesASchool() throws Exception {
        ActivityController<LoginActivity> controller = StartApp.launchLogin();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_as_parent).performClick();
        // The e-mail field exists only after the parent button has switched the screen.
        waitFor(() -> login.findViewById(R.id.username_idp) != null);
        ((android.widget.EditText) login.findViewById(R.id.username_idp)).setText(TWO_SCHOOLS);
        login.findViewById(R.id.login_parent).performClick();
        Intent[] tab = new Intent[1];
        // peekNextStartedActivity leaves the intent in place for browse, which takes it with
        // getNextStartedActivity; taking it here would leave browse waiting.
        waitFor(() -> (tab[0] = shadowOf(login).peekNextStartedActivity()) != null && tab[0].getData() != null);
        assertTrue(tab[0].getData().toString(), tab[0].getData().toString().startsWith(server.getBaseUrl() + "/idp/oauth2/authorize"));
        // The state parameter names the login kind the e-mail lookup picked for this account.
        assertEquals("PARENT_PARNASSYS", tab[0].getData().getQueryParameter("state"));
        browse(server, controller, TWO_SCHOOLS);

        waitFor(() -> roleDialog(login) != null);
        // Same account as the teacher test, this time the other school, so the role id is 103.
        assertTrue(click(roleDialog(login).getDialog().getWindow().getDecorView(), "Basisschool De Regenboog"));
        mainScreen(login);
        assertEquals(Long.valueOf(103), Constants.getAuthRoleId());
        assertEquals(TWO_SCHOOLS, Constants.getAccount().name);
    }

    /**
     * An invite link opens the group-code screen; a wrong code is refused, the one a teacher's
     * invite just handed out leads to a new parent account (a taken e-mail is refused), the
     * welcome screen and the login. (The seeded codes share its store: GroupJobsTest's invite-code test.)
     */
    @Test
    public void inviteCodeCreatesAParentAccount() throws Exception {
        // The invite link goes to the launcher, which starts LoginActivity. Robolectric starts
        // nothing itself, so that activity is built from the launcher's intent.
        ParroBaseActivity launcher = ParroBaseActivityTest.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("parro://invite?code=NOAH-G6-2O24")));
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        LoginActivity login = controller.get();
        waitFor(() -> login.findViewById(R.id.group_code) != null);
        // The first Next must be refused with the invalid-code text.
        login.findViewById(R.id.next).performClick();
        waitFor(() -> StartApp.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_invitecode_invalid)));

        // invite has the server hand out a code for group 402, child 204 and guardian 804; it is
        // typed over what the field holds.
        JobScreens.type(login, R.id.group_code, JobScreens.invite(server, 402, 204, 804));
        login.findViewById(R.id.next).performClick();
        waitFor(() -> login.findViewById(R.id.repeat_password) != null);
        // The seeded parent's e-mail is already in use, so this attempt must show the in-use text
        // before a new address is tried.
        JobScreens.type(login, R.id.mail, StartApp.PARENT);
        JobScreens.type(login, R.id.password, "Zomer-2025!");
        JobScreens.type(login, R.id.repeat_password, "Zomer-2025!");
        login.findViewById(R.id.next).performClick();
        waitFor(() -> StartApp.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_email_inuse)));

        // Only the mail is retyped; both passwords keep what was typed before.
        JobScreens.type(login, R.id.mail, "lisa.smit@mail.example");
        login.findViewById(R.id.next).performClick();
        waitFor(() -> login.findViewById(R.id.surname) != null);
        JobScreens.type(login, R.id.firstname, "Lisa");
        JobScreens.type(login, R.id.surname, "Smit");
        login.findViewById(R.id.next).performClick();
        // Both checks are needed: the welcome fragment can be in place before its Next button
        // exists.
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.master_container)
                instanceof nl.brabezo.geon.parrocomlib.fragment.ParentWelcomeFragment && login.findViewById(R.id.next) != null);
        login.findViewById(R.id.next).performClick();
        // After the welcome screen the new account signs in through the browser like any other.
        browse(server, controller, "lisa.smit@mail.example");

        View decor = mainScreen(login).getWindow().getDecorView();
        // The new parent's main screen lists the invited child's group once loaded.
        waitFor(() -> StartApp.texts(decor).contains("Groep 6"));
        assertEquals("lisa.smit@mail.example", Constants.getAccount().name);
    }

    /** A parent login with a stale code in the redirect: the login fails, and the login button is back to try again. */
    @Test
    public void parentLoginWithAStaleCodeCanBeRetried() throws Exception {
        ActivityController<LoginActivity> controller = StartApp.launchLogin();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_as_parent).performClick();
        waitFor(() -> login.findViewById(R.id.username_idp) != null);
        ((android.widget.EditText) login.findViewById(R.id.username_idp)).setText(StartApp.PARENT);
        login.findViewById(R.id.login_parent).performClick();
        Intent[] tab = new Intent[1];
        waitFor(() -> (tab[0] = shadowOf(login).getNextStartedActivity()) != null && tab[0].getData() != null);
        // The redirect's code is replaced by one the server did not issue, so the code exchange
        // fails.
        String redirect = server.redirectFor(tab[0].getData().toString(), StartApp.PARENT).replaceFirst("code=[^&]*", "code=VERLOPEN");
        controller.pause().stop();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        controller.restart().resume();

        waitFor(() -> StartApp.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_failed)));
        // After the failure the login button shows again and the progress bar is gone, so the user
        // can retry.
        assertEquals(View.VISIBLE, login.findViewById(R.id.parnassys_oauth_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar2).getVisibility());
    }

    /**
     * Shaking the phone twice on the login-type screen lists the environments the server names;
     * choosing one makes it the app's environment.
     */
    @Test
    public void shakingTwiceListsTheEnvironments() throws Exception {
        // Robolectric's sensor manager has no accelerometer until one is added, and the shakes are
        // sent as its events.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The environment list as a new process reads it, with the environment this machine's server set.
        BusProvider.getInstance().unregister(EnvironmentRepo.getInstance());
        EnvironmentRepo.instance = ReflectionHelpers.callConstructor(EnvironmentRepo.class);
        BusProvider.getInstance().register(EnvironmentRepo.instance);
        try {
            LoginActivity login = StartApp.launchLogin().get();
            Spinner spinner = login.findViewById(R.id.spinner);
            // Before any shake the environment spinner is hidden.
            assertEquals(View.INVISIBLE, spinner.getVisibility());
            for (int shake = 0; shake < 2; shake++) {
                // Each event is three times gravity along x; the 600 ms sleep spaces the two
                // events in time.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        new float[] {3 * SensorManager.GRAVITY_EARTH, 0, 0}).build());
                Thread.sleep(600);
            }
            assertEquals(View.VISIBLE, spinner.getVisibility());
            // The spinner first holds the environments known locally. The server's list is added
            // after them, so the first new item, at index known, must be the one named STUB.
            int known = spinner.getAdapter().getCount();
            waitFor(() -> spinner.getAdapter().getCount() > known);
            assertEquals("STUB", ((ParroEnvironment) spinner.getAdapter().getItem(known)).getName());

            // The lambda below needs an effectively final index, hence the copy.
            int stub = known;
            spinner.setSelection(stub);
            // The wait compares by identity, so the app must use the very item that was selected.
            waitFor(() -> Constants.getCurrentEnvironment() == spinner.getAdapter().getItem(stub));
            login.findViewById(R.id.login_as_teacher).performClick();
            // With that environment chosen, the teacher login opens a URL on this test's server.
            assertTrue(shadowOf(login).getNextStartedActivity().getDataString().startsWith(server.getBaseUrl()));
        } finally {
            BusProvider.getInstance().unregister(EnvironmentRepo.instance);
        }
    }

    /** The recovery link from the mail undoes the pending deletion once; the login follows. */
    @Test
    public void recoveryLinkRestoresTheAccountOnce() throws Exception {
        // The same recovery link is used twice: the first run must succeed and the second must
        // fail.
        for (int expected : new int[] {R.string.recovery_success, R.string.recovery_failed}) {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("parro://recovery?code=HERSTEL-PB-7Q2K"))).setup();
            LoginActivity login = controller.get();
            // The button appears only once the screen for the recovery link is built.
            waitFor(() -> login.findViewById(R.id.parnassys_oauth_button) != null);
            login.findViewById(R.id.parnassys_oauth_button).performClick();
            String text = login.getString(expected);
            waitFor(() -> StartApp.texts(login.getWindow().getDecorView()).contains(text));
            if (expected == R.string.recovery_success) {
                // Left and come back to: the used code is not sent again.
                controller.pause().stop().restart().resume();
                // Any call the resume started is finished and handled before the check.
                JobScreens.waitForCalls();
                assertFalse(StartApp.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.recovery_failed)));
                login.findViewById(R.id.parnassys_oauth_button).performClick();
                Intent[] tab = new Intent[1];
                waitFor(() -> (tab[0] = shadowOf(login).getNextStartedActivity()) != null && tab[0].getData() != null);
                // After recovery the button leads to the ordinary login under
                // /login/oauth2/authorize.
                assertTrue(tab[0].getDataString().startsWith(server.getBaseUrl() + "/login/oauth2/authorize"));
            }
        }
    }
}
