package nl.brabezo.geon.parrocomlib.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import me.leolin.shortcutbadger.ShortcutBadger;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountSwitchEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountUnauthorizedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetEmploymentForIdEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateAccountsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VersionNotSupportedEvent;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.model.RouterViewModel;
import nl.brabezo.geon.parrocomlib.repo.LifeCycleRepo;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.router.SplashScreenRouter;
import nl.brabezo.geon.parrocomlib.router.VersionNotSupportedRouter;

/**
 * Host of every flow: it shows the fragments its {@link BaseActivityRouter} asks for, in a master
 * container and, on screens whose layout has one, a detail container next to it.
 * <p/>
 * The router comes from the "router" extra. Without one the activity routes by itself: with an
 * account it starts the main screen, without one it opens the login. It is also the launcher.
 */
public class ParroBaseActivity extends AppCompatActivity {

    public static final String ROUTER = "router";

    private static final String ACT_ROUTER_ID = "act_router_id";
    private static final String INTENT_NOTIFICATION_ID = "intent_notification_id";
    private static final String INTENT_ROLE_ID = "intent_role_id";

    /**
     * Deep link that carries a group invite code: parro://invite?code=...
     */
    private static final String INVITE_HOST = "invite";

    private BaseActivityRouter baseActivityRouter;
    private Integer actRouterId;
    private boolean twoPane;

    // Events only a host can answer. They live in this object, because the bus looks for
    // subscriber methods on the registered object's own class and not on its superclasses.
    private final Object hostEventListener = new Object() {
        @Subscribe
        public void onVersionNotSupported(VersionNotSupportedEvent versionNotSupportedEvent) {
            // Every refused request reports it; the screen is shown once.
            if (!(baseActivityRouter instanceof VersionNotSupportedRouter)) {
                startActivityRouter(new VersionNotSupportedRouter(ParroBaseActivity.this,
                        versionNotSupportedEvent.getAppVersion()));
            }
        }

        @Subscribe
        public void onLogoffAccount(LogoffAccountResponseEvent logoffAccountResponseEvent) {
            // The too-new version screen logged the last account off; as after a logoff in My
            // account, the app starts again at its launcher, which opens the login.
            if (baseActivityRouter instanceof VersionNotSupportedRouter) {
                ShortcutBadger.removeCount(ParroBaseActivity.this);
                Intent intent = new Intent(ParroBaseActivity.this, ParroBaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }

        @Subscribe
        public void onAccountSwitch(AccountSwitchEvent accountSwitchEvent) {
            // Another account was selected after a logoff; the splash screen shows it, with
            // the account that was logged off.
            startSplashScreen(new SplashScreenRouter(ParroBaseActivity.this, accountSwitchEvent.getFromAccount()));
        }

        @Subscribe
        public void onUpdateAccounts(UpdateAccountsEvent updateAccountsEvent) {
            if (updateAccountsEvent.isLogoff()) {
                // No account is left after an expired or refused session: the splash router
                // shows the matching login screen.
                startSplashScreen(new SplashScreenRouter(ParroBaseActivity.this));
            } else {
                Intent intent = new Intent(ParroBaseActivity.this, ParroBaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }

        @Subscribe
        public void onAccountUnauthorized(AccountUnauthorizedEvent accountUnauthorizedEvent) {
            // As for a refused request: log the account off and have its login shown.
            Constants.setAccountUnauthorized(Constants.isTeacher() ? 1 : 2);
            BusProvider.getInstance().post(new LogoffEvent(accountUnauthorizedEvent.getAccountName()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The router is resolved before super.onCreate, because fragments restored there ask for
        // it in their own onCreate. After a configuration change it is still in the view model,
        // together with its fragments, so the flow is not started again.
        RouterViewModel routerViewModel = ViewModelProviders.of(this).get(RouterViewModel.class);
        baseActivityRouter = routerViewModel.getActivityRouter().getValue();
        boolean keptRouter = baseActivityRouter != null;

        if (keptRouter) {
            if (savedInstanceState != null && savedInstanceState.containsKey(ACT_ROUTER_ID)) {
                actRouterId = savedInstanceState.getInt(ACT_ROUTER_ID);
            }
        } else {
            if (savedInstanceState == null) {
                handleIntentExtras(getIntent());
            }
            // Only the app's own intents name this class; other apps come in through an alias.
            if (new ComponentName(this, getClass()).equals(getIntent().getComponent())) {
                baseActivityRouter = (BaseActivityRouter) getIntent().getSerializableExtra(ROUTER);
            }
            if (baseActivityRouter == null) {
                baseActivityRouter = getDefaultActivityRouter();
            }
        }
        if (baseActivityRouter != null) {
            baseActivityRouter.setContainerActivity(this);
        }

        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        twoPane = findViewById(R.id.detail_container) != null;

        if (baseActivityRouter == null) {
            // No account yet: the login continues to the main screen when it is done.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if (hasSingleToolbar()) {
            Toolbar toolbar = findViewById(R.id.activity_toolbar);
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
        }

        attachActivityRouter(baseActivityRouter);
        if (!keptRouter || actRouterId == null) {
            actRouterId = LifeCycleRepo.getInstance().addBaseActivityRouter(baseActivityRouter);
        }
        routerViewModel.setActivityRouter(baseActivityRouter);
        showRouterTitle();

        // Fragments restored after the process was stopped are already on screen.
        if (savedInstanceState == null) {
            baseActivityRouter.start();
        }
    }

    /**
     * The flow to run when the intent brings no router: the main screen when there is an account,
     * else null, which opens the login.
     */
    protected BaseActivityRouter getDefaultActivityRouter() {
        if (Constants.getAccount() == null) {
            return null;
        }
        return new ApplicationActivityRouter(this);
    }

    protected int getLayoutId() {
        return R.layout.activity_parro_base;
    }

    /**
     * A notification opens the app in the role it was meant for and is then removed; an invite
     * link leaves its code for the router that starts next.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent.hasExtra(INTENT_ROLE_ID)) {
            long roleId = intent.getLongExtra(INTENT_ROLE_ID, -1L);
            Long authRoleId = Constants.getAuthRoleId();
            if (roleId > -1L && (authRoleId == null || authRoleId != roleId)) {
                BusProvider.getInstance().post(new GetEmploymentForIdEvent(roleId));
            }
        }
        if (intent.hasExtra(INTENT_NOTIFICATION_ID)) {
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra(INTENT_NOTIFICATION_ID, -1));
        }

        Uri data = intent.getData();
        if (data != null && OAuth2AccountRepo.OAUTH_SCHEME.equals(data.getScheme())
                && INVITE_HOST.equals(data.getHost()) && data.getQueryParameter("code") != null) {
            Constants.setGroupInviteCode(data.getQueryParameter("code"));
        }
    }

    private void attachActivityRouter(BaseActivityRouter router) {
        router.setContainerActivity(this);
        router.setLifecycle(getLifecycle());
        router.setTwoPane(twoPane);
    }

    /**
     * Hands the activity to another flow, which starts at once.
     */
    private void startActivityRouter(BaseActivityRouter router) {
        baseActivityRouter = router;
        attachActivityRouter(router);
        actRouterId = LifeCycleRepo.getInstance().addBaseActivityRouter(router);
        ViewModelProviders.of(this).get(RouterViewModel.class).setActivityRouter(router);
        showRouterTitle();
        router.start();
    }

    private void startSplashScreen(SplashScreenRouter splashScreenRouter) {
        Intent intent = new Intent(this, FullscreenActivity.class);
        intent.putExtra(ROUTER, splashScreenRouter);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * With one toolbar for the whole activity, it shows the flow's title, subtitle and action
     * button; the fragments take the button from it.
     */
    private void showRouterTitle() {
        if (hasSingleToolbar() && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(baseActivityRouter.getFlowTitle());
            getSupportActionBar().setSubtitle(baseActivityRouter.getSubtitle());

            Button actionButton = findViewById(R.id.action_button);
            String actionButtonText = baseActivityRouter.getActionButtonText();
            actionButton.setText(actionButtonText);
            actionButton.setVisibility(actionButtonText != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (actRouterId != null) {
            outState.putInt(ACT_ROUTER_ID, actRouterId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(hostEventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(hostEventListener);
    }

    public BaseActivityRouter getBaseActivityRouter() {
        return baseActivityRouter;
    }

    /**
     * Index of this activity's router in {@link LifeCycleRepo}.
     */
    public Integer getActRouterId() {
        return actRouterId;
    }

    /**
     * Two panes share the activity's toolbar; a single pane leaves the toolbar to its fragments.
     */
    public boolean hasSingleToolbar() {
        return twoPane;
    }

    public boolean isDetailFragment(ViewGroup container) {
        return container != null && container.getId() == R.id.detail_container;
    }

    /**
     * Back goes to the fragments on screen first; one that returns false keeps it. Then the
     * router decides, by default through {@link #onBackPressedFromFragment()}.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int containerId : new int[]{R.id.detail_container, R.id.master_container}) {
            Fragment fragment = fragmentManager.findFragmentById(containerId);
            if (fragment instanceof ParroBaseFragment && !((ParroBaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        baseActivityRouter.onBackPressed();
    }

    /**
     * The activity's own Back: the last fragment transaction is undone, or the activity closes.
     */
    public void onBackPressedFromFragment() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragments that opened the gallery with a shared element get its result here.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ParroBaseFragment) {
                ((ParroBaseFragment) fragment).onActivityReenter(resultCode, data);
            }
        }
    }

    public void replaceMasterFragment(Fragment fragment) {
        replaceMasterFragment(fragment, null);
    }

    public void replaceMasterFragment(Fragment fragment, String backStackName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_container, fragment)
                .addToBackStack(backStackName)
                .commit();
    }

    public void replaceMasterFragment(Fragment fragment, View sharedElement, String transitionName) {
        getSupportFragmentManager().beginTransaction()
                .addSharedElement(sharedElement, transitionName)
                .replace(R.id.master_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void replaceMasterFragmentWithoutBackstack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_container, fragment)
                .commit();
    }

    /**
     * Same as {@link #replaceMasterFragmentWithoutBackstack(Fragment)}, done at once, so the
     * caller can use the fragment straight after.
     */
    public void replaceMasterFragmentWithoutBackstackNow(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_container, fragment)
                .commitNow();
    }

    /**
     * Makes the fragment the first screen of the flow: everything on the back stack goes.
     */
    public void replaceInitialMasterFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceMasterFragmentWithoutBackstack(fragment);
    }

    public void replaceDetailFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_container, fragment)
                .commit();
    }

    public void replaceDetailFragmentWithBackstack(Fragment fragment) {
        replaceDetailFragmentWithBackstack(fragment, null);
    }

    public void replaceDetailFragmentWithBackstack(Fragment fragment, String backStackName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_container, fragment)
                .addToBackStack(backStackName)
                .commit();
    }

    /**
     * Shows a fragment inside a container of another fragment, such as the tab content of the
     * main screen.
     */
    public void replaceInnerFragment(Fragment hostFragment, Fragment fragment, int containerId) {
        hostFragment.getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
