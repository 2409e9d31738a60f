/*
 * Runs a full account switch under Robolectric against a stub server. It signs in as the parent,
 * adds the teacher's account, then launches the main activity with a router that asks for calendar
 * item 604, an item of the other account. The activity shows the switch-account bottom sheet.
 * Tapping a role in the sheet's dialog starts the splash screen. Once the main looper's clock is
 * moved past it, the next main activity opens that item.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.FullscreenActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemFragment;
import nl.brabezo.geon.parrocomlib.fragment.SwitchAccountBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Switching account from an item of the other account. */
public class AccountSwitchJobsTest extends AppTestBase {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new stub server is started for each test. JUnit runs stopServer after the test whether
        // it passed or failed.
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Fragment master(ParroBaseActivity activity) {
        // Returns the fragment now in the master container, or null when there is none. Callers
        // call it again on every poll because the container's content is replaced as screens
        // change.
        return activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    /**
     * From the calendar: with the parent active, a notification opens the teachers' item; the
     * sheet asks to switch, the teacher's role is chosen, and after the splash the item opens in
     * the teacher's account.
     */
    @Test
    public void itemOfTheOtherAccountSwitchesAndOpensThere() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        AccountJobsTest.addTeacherAccount(server, main);

        ApplicationActivityRouter router = new ApplicationActivityRouter(null);
        router.setStartCalendarItemId(604L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        intent.putExtra(ParroBaseActivity.ROUTER, router);
        ParroBaseActivity push = Robolectric.buildActivity(ParroBaseActivity.class, intent).setup().get();
        // A one-element array lets the polling lambda hand back the sheet it finds, since a lambda
        // may capture only effectively final locals.
        SwitchAccountBottomSheetFragment[] sheet = new SwitchAccountBottomSheetFragment[1];
        // Waits for the dialog as well as the fragment, because the click below needs the dialog's
        // decor view.
        waitFor(() -> push.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SwitchAccountBottomSheetFragment).findFirst()
                .map(f -> sheet[0] = (SwitchAccountBottomSheetFragment) f).isPresent()
                && sheet[0].getDialog() != null);
        // The click sits inside waitFor, so it is retried until the role row is found and tapped.
        waitFor(() -> LoginJobsTest.click(sheet[0].getDialog().getWindow().getDecorView(), "Basisschool De Regenboog"));

        FullscreenActivity splash = AccountJobsTest.next(push, FullscreenActivity.class);
        // Moves the main looper's clock three seconds ahead so that the splash screen's delayed
        // work runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ParroBaseActivity teacher = AccountJobsTest.next(splash, ParroBaseActivity.class);
        waitFor(() -> master(teacher) instanceof CalendarItemFragment && master(teacher).getView() != null
                && StartApp.texts(master(teacher).getView()).contains("Studiedag team"));
        // The switch is checked in global state: the active account and the auth role id both
        // change with it.
        assertEquals(StartApp.TEACHER, Constants.getAccount().name);
        assertEquals(Long.valueOf(101), Constants.getAuthRoleId());
    }
}
