/*
 * Robolectric tests for ParroBaseActivity's start-up routing and Back handling, with static
 * helpers that HostJobsTest reuses. Each test builds fresh activities through launch, so fragment
 * transactions have run before the asserts. Whether a router is read from the intent depends on
 * the component the intent names. Whether the default route finds an account depends on
 * addGuardianAccount having run earlier in the test.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.fragment.PilotFragment;
import nl.brabezo.geon.parrocomlib.fragment.SplashScreenFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.parrocomlib.router.PilotActivityRouter;
import nl.brabezo.geon.parrocomlib.router.SplashScreenRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParroBaseActivityTest extends AppTestBase {

    /**
     * The intent the launcher sends.
     */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Names the launcher alias and not ParroBaseActivity, so onCreate's component check fails
        // and a router extra on this intent is never read.
        intent.setClassName(RuntimeEnvironment.getApplication(), "nl.brabezo.geon.parrocomlib.activity.ParroLauncher");
        return intent;
    }

    /**
     * A guardian account on the device, active, with its auth role, as a login leaves it.
     */
    public static Account addGuardianAccount() {
        // Registers the account with AccountManager without password or extras. It is then marked
        // active, as a guardian and not a teacher, with auth role id 1.
        Account account = new Account("ouder@example.org", Constants.ACCOUNT_TYPE());
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, null);
        Constants.setAccountActive(account);
        Constants.setTeacher(false, account);
        Constants.updateAuthRoleId(1L);
        return account;
    }

    public static ParroBaseActivity launch(Intent intent) {
        // setup drives the activity through create, start and resume. The main looper is idled
        // afterwards because a plain commit only schedules its fragment transaction.
        ParroBaseActivity activity = Robolectric.buildActivity(ParroBaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment masterFragment(ParroBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    @Test
    public void launcherRoutesToLoginWithoutAccountAndToMainScreenWithOne() {
        // No account yet: getDefaultActivityRouter returns null, so onCreate starts LoginActivity,
        // finishes and never assigns a router.
        ParroBaseActivity loginRoute = launch(launcherIntent());
        Intent started = shadowOf(loginRoute).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(loginRoute.isFinishing());
        assertNull(loginRoute.getBaseActivityRouter());

        addGuardianAccount();
        // The same launcher intent now yields an ApplicationActivityRouter, whose start puts the
        // tab screen in the master container without starting another activity.
        ParroBaseActivity mainRoute = launch(launcherIntent());
        assertNull(shadowOf(mainRoute).getNextStartedActivity());
        assertFalse(mainRoute.isFinishing());
        assertTrue(mainRoute.getBaseActivityRouter() instanceof ApplicationActivityRouter);
        assertTrue(masterFragment(mainRoute) instanceof TabLayoutBottomFragment);
    }

    @Test
    public void routerFromIntentExtraIsRestoredAndStarted() {
        PilotActivityRouter router = new PilotActivityRouter(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        intent.putExtra(ParroBaseActivity.ROUTER, router);

        ParroBaseActivity activity = launch(intent);
        // The activity gets the very object put in the extra, which the counting routers below
        // also rely on.
        assertSame(router, activity.getBaseActivityRouter());
        assertTrue(masterFragment(activity) instanceof PilotFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another app can't choose the flow: through the launcher a router is ignored.
        Intent other = launcherIntent().putExtra(ParroBaseActivity.ROUTER, router);
        // The launcher component fails the component check, so the extra is skipped and the
        // default route opens the login.
        ParroBaseActivity fromOtherApp = launch(other);
        assertNull(fromOtherApp.getBaseActivityRouter());
        assertEquals(LoginActivity.class.getName(), shadowOf(fromOtherApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesToTheFragmentBeforeTheRouter() {
        // A fragment that lets Back pass hands it to the router, which by default closes the activity.
        Intent pilot = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        pilot.putExtra(ParroBaseActivity.ROUTER, new PilotActivityRouter(null));
        ParroBaseActivity pilotActivity = launch(pilot);
        // PilotFragment lets Back pass, so the router's default onBackPressed runs and the
        // activity finishes.
        pilotActivity.onBackPressed();
        assertTrue(pilotActivity.isFinishing());

        CountingPilotRouter countingPilotRouter = new CountingPilotRouter();
        // putExtra replaces the earlier router under the same key, so this launch runs the
        // counting router.
        pilot.putExtra(ParroBaseActivity.ROUTER, countingPilotRouter);
        ParroBaseActivity countingActivity = launch(pilot);
        countingActivity.onBackPressed();
        assertEquals(1, countingPilotRouter.backPresses);
        assertFalse(countingActivity.isFinishing());

        // The splash screen keeps Back: the router is not asked and the activity stays.
        CountingSplashScreenRouter splashRouter = new CountingSplashScreenRouter();
        Intent splash = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        splash.putExtra(ParroBaseActivity.ROUTER, splashRouter);
        ParroBaseActivity splashActivity = launch(splash);
        assertTrue(masterFragment(splashActivity) instanceof SplashScreenFragment);
        // SplashScreenFragment returns false, so the loop over the detail and master containers
        // returns before the router is reached.
        splashActivity.onBackPressed();
        assertEquals(0, splashRouter.backPresses);
        assertFalse(splashActivity.isFinishing());
    }

    /**
     * Counts Back instead of passing it on, so the activity stays open and the count shows the
     * router was asked once.
     */
    private static class CountingPilotRouter extends PilotActivityRouter {
        int backPresses;

        CountingPilotRouter() {
            super(null);
        }

        @Override
        public void onBackPressed() {
            backPresses++;
        }
    }

    /**
     * The same counter for the splash flow, where it must stay at zero.
     */
    private static class CountingSplashScreenRouter extends SplashScreenRouter {
        int backPresses;

        CountingSplashScreenRouter() {
            super(null);
        }

        @Override
        public void onBackPressed() {
            backPresses++;
        }
    }
}
