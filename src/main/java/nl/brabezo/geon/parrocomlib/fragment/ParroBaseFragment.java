/*
 * Abstract base for the library's fragments: it inflates the subclass layout, resolves the
 * activity router, and sets up either the activity's shared action bar or the fragment's own
 * toolbar, including title, subtitle, action button and an optional pause indicator. Title,
 * subtitle, pause, cache-reset and network-error events arrive over the Otto bus through an
 * anonymous listener object. That listener is created in onCreate, registered in onResume and
 * unregistered in onPause, together with the fragment itself. Subclasses supply the layout id,
 * build their content in onCreateParroView, and attach or detach router listeners through
 * setListener and detachListener. The toolbar action and the edit-icon flag survive recreation
 * through the saved-state bundle.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.otto.Subscribe;

import java.net.UnknownHostException;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.adapter.SmartFragmentStatePagerAdapter;
import nl.brabezo.geon.parrocomlib.component.ChangeTitleComponent;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.enums.ToolbarAction;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ActionButtonEnabledEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangePausedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeSubtitleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChangeTitleSuccesEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.NetworkErrorEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.repo.LifeCycleRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;

/**
 * Basisklasse om een Fragment te maken
 * <p/>
 * Maak liever een klasse die deze klasse overerft en overschrijf daar de benodigde methoden
 */

public abstract class ParroBaseFragment extends Fragment {

    public static final String ROUTER = "router";

    /**
     * Router of the hosting activity; filled in onCreate, filled again when still null by
     * isTwoPane and onCreateView, and cleared in onDetach.
     */
    protected BaseActivityRouter activityRouter;

    /**
     * Called with the current router from onCreateView and again on every onResume, so
     * implementations must tolerate repeated calls; detachListener undoes it.
     */
    protected abstract void setListener(BaseActivityRouter baseActivityRouter);


    private LifecycleRegistry mLifecycleRegistry;

    private static final String TOOLBARACTION = "toolbar_action";
    private static final String EDIT_ICON = "edit_icon";
    /**
     * Selects special toolbar handling in createToolbar: HIDE_TOOLBAR hides the toolbar,
     * CHANGE_TITLE adds the edit-title component and CHAT_PAUSED adds the pause indicator; null
     * means none of these.
     */
    private ToolbarAction toolbarAction;
    /**
     * When false, createChangeTitleView only tags the toolbar and adds no edit component; restored
     * from saved state in onCreate.
     */
    private boolean showEditTitleIcon = true;

    public ToolbarAction getToolbarAction() {
        return toolbarAction;
    }

    public void setToolbarAction(ToolbarAction toolbarAction) {
        this.toolbarAction = toolbarAction;
    }


    /**
     * Only the arguments are applied; the router parameter is not stored, so activityRouter still
     * comes from the hosting activity.
     */
    protected void setActivityRouter(BaseActivityRouter activityRouter, Bundle args) {
        setArguments(args);
    }

    protected void setActivityRouter(BaseActivityRouter activityRouter) {
        setActivityRouter(activityRouter, null);
    }

    public BaseActivityRouter getActivityRouter() {
        return activityRouter;
    }

    /**
     * Resolves the router first if it is null: from the hosting ParroBaseActivity, and when that
     * has none (as after an app restart) from LifeCycleRepo by the activity's router id. The host
     * must be a ParroBaseActivity or the cast fails.
     */
    protected boolean isTwoPane() {

        if (activityRouter == null) {
            activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();

            if (activityRouter == null) {
                //hersteld na app restart
                activityRouter = LifeCycleRepo.getInstance().getActivityRouter(((ParroBaseActivity) getActivity()).getActRouterId());
            }
        }

        return activityRouter.isTwoPane();
    }

    /**
     * Restores the edit-icon flag and the toolbar action, then builds the bus listener, which
     * stays unregistered until onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);

        if (savedInstanceState != null) {
            showEditTitleIcon = savedInstanceState.getBoolean(EDIT_ICON);
        }

        // The router may still be null at this point; onCreateView resolves it again before
        // anything reads it.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(TOOLBARACTION)) {
                toolbarAction = (ToolbarAction) savedInstanceState.getSerializable(TOOLBARACTION);
            }
        }

        // A separate object holds the @Subscribe methods, so each bus event is forwarded to an
        // overridable hook; Otto finds subscriber methods on the class of each registered object.
        toolbarActionEventListener = new Object() {
            @Subscribe
            public void onNewTitle(ChangeTitleSuccesEvent newTitle) {
                changeTitle(newTitle.getNewTitle());
            }

            @Subscribe
            public void onNewSubTitle(ChangeSubtitleEvent changeSubtitleEvent) {
                changeSubTitle(changeSubtitleEvent.getSubtitle());
            }

            @Subscribe
            public void onChangePaused(ChangePausedEvent changePausedEvent) {
                showChatPaused(changePausedEvent.isPaused());
            }

            @Subscribe
            public void onResetLocalCacheEvent(ResetLocalCacheEvent resetLocalCacheEvent) {
                resetLocalCache();
            }

            @Subscribe
            public void onNetworkError(NetworkErrorEvent networkErrorEvent) {
                onRetrofitNetworkError(networkErrorEvent.getThrowable());
            }

        };
    }

    public void onActivityReenter(int resultCode, Intent data) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public boolean onBackPressed() {
        return true;
    }


    /**
     * Order matters here: the router is resolved before setListener and createToolbar read it, and
     * the toolbar is built before onCreateParroView, so subclass code sees the action button and
     * title already in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(getFragmentLayoutId(), container, false);

        if (activityRouter == null) {
            activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();

            if (activityRouter == null) {
                //hersteld na app restart
                activityRouter = LifeCycleRepo.getInstance().getActivityRouter(((ParroBaseActivity) getActivity()).getActRouterId());
            }
        }

        setListener(this.activityRouter);

        createToolbar(view, container);

        onCreateParroView(view, savedInstanceState);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the next attach resolves the router again from the new activity.
        activityRouter = null;
        detachListener();
    }

    /**
     *
     * @param view view waarin de Toolbar moet worden gegenereerd
     * @param container container waarin het fragment wordt getoond. Wanneer het in een ageScrollers kan je aan de container zien welke pagina wordt getoond
     */
    protected void createToolbar(View view, ViewGroup container) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // HIDE_TOOLBAR overrides every other mode and also skips action-button setup.
        if (toolbar != null && toolbarAction != null && toolbarAction == ToolbarAction.HIDE_TOOLBAR) {
            toolbar.setVisibility(View.GONE);
            return;
        }

       if (toolbar != null) {
           setOnclickListener(toolbar);
       }

        //1a Op de welcomescherm is er geen apps-actionBar
        //dus ook geen add-to-back-button
        ParroBaseActivity parroBaseActivity = ((ParroBaseActivity) getActivity());
        // Case 1: the activity already has a support action bar and uses one shared toolbar, so
        // the fragment's toolbar is hidden and the action bar is filled instead; the router's flow
        // title takes precedence over the fragment title.
        if (parroBaseActivity != null && parroBaseActivity.getSupportActionBar() != null && parroBaseActivity.hasSingleToolbar()) {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
                if (toolbar.getParent() instanceof CollapsingToolbarLayout) {
                    parroBaseActivity.getSupportActionBar().setElevation(0);
                }
            }

            // Because && binds tighter than ||, this reads as (top-tab fragment that is not a
            // bottom-tab fragment) or (not a page in a tab pager). For example, a plain fragment
            // outside a ViewPager takes the activity's action button, while a pager page does so
            // only if it is itself a top TabLayoutFragment.
            if (this instanceof TabLayoutFragment && !(this instanceof TabLayoutBottomFragment) || !isFragmentInsideTablayout(container)) {
                //het huidige fragment is een tablefragment en kan een actionbutton hebben
                //bij bottomTabs gaat het anders
                actionButton = (Button) parroBaseActivity.findViewById(R.id.action_button);
            }

            showActionBar(parroBaseActivity, container, activityRouter.getFlowTitle() != null ? activityRouter.getFlowTitle() : determineFragmentTitle());
        } else if (parroBaseActivity.getSupportActionBar() == null && parroBaseActivity.hasSingleToolbar() && toolbar != null) {
            // Case 2: a single-toolbar activity with no action bar yet adopts this fragment's
            // toolbar as its action bar, and the button is looked up in the fragment's view.
            parroBaseActivity.setSupportActionBar(toolbar);
            actionButton = (Button) view.findViewById(R.id.action_button);

            showActionBar(parroBaseActivity, container, determineFragmentTitle());
        } else if (toolbar != null && parroBaseActivity.hasSingleToolbar() == false) {

            // Case 3: the activity has no shared toolbar, so the fragment's toolbar is configured
            // directly; a missing resource stops the setup part way and is swallowed.
            try {

                toolbar.setSubtitle(activityRouter.getSubtitle());

                if (activityRouter.getFlowTitle() != null) {
                    toolbar.setTitle(activityRouter.getFlowTitle());
                } else {
                    toolbar.setTitle(determineFragmentTitle());
                }

                actionButton = (Button) view.findViewById(R.id.action_button);

                // In a SmartFragmentStatePagerAdapter pager, bottom-bar pages keep their toolbar,
                // while top-tab pages hide it and notify the adapter on first instantiation.
                if (isFragmentInsideTablayout(container)) {

                    SmartFragmentStatePagerAdapter smartFragmentStatePagerAdapter = (SmartFragmentStatePagerAdapter) ((ViewPager) container).getAdapter();
                    if (smartFragmentStatePagerAdapter.isBottomBar()) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.GONE);
                        smartFragmentStatePagerAdapter.onAfterFragmentInstantiatedForTheFirstTime(this);
                    }

                } else {

                    // Outside a detail pane the toolbar becomes the activity's action bar; in a
                    // detail pane it stays standalone. Both can get the change-title component.
                    if (parroBaseActivity.isDetailFragment(container) == false) {

                        parroBaseActivity.setSupportActionBar(toolbar);
                        parroBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(showShoftBackButton());
                        parroBaseActivity.getSupportActionBar().setHomeButtonEnabled(true);
                        if (this.toolbarAction == ToolbarAction.CHANGE_TITLE) {
                            createChangeTitleView(toolbar, container);
                        }
                    } else {
                        if (this.toolbarAction == ToolbarAction.CHANGE_TITLE) {
                            createChangeTitleView(toolbar, container);
                        }
                    }

                    if (this.toolbarAction == ToolbarAction.CHAT_PAUSED) {
                        createChatPauseIconView(toolbar);
                    }
                }
            } catch (Resources.NotFoundException nfe) {
            }
        } else {

            // Fallback: no toolbar setup applies, so any toolbar is hidden.
            if (toolbar != null)
                toolbar.setVisibility(View.GONE);
        }


        // A found button is enabled (which also posts ActionButtonEnabledEvent), made visible
        // through the overridable overload, then handed to createButton for subclass setup.
        if (actionButton != null) {

            setActionButtonEnabled(true);
            setActionButtonVisibility(actionButton);
            createButton(actionButton);
        }
    }

    public void setShowEditTitleIcon(boolean b) {
        showEditTitleIcon = b;
    }

    /**
     * Inside a tab pager only the elevation is set: 4dp for a bottom bar and none for top tabs,
     * with the title left untouched. Otherwise the given title and the router's subtitle are
     * applied. The caller must ensure a support action bar exists.
     */
    private void showActionBar(ParroBaseActivity parroBaseActivity, ViewGroup container, String flowTitle) {
        //aangekomen in detail?
        if (isFragmentInsideTablayout(container)) {
            // sometime we need to make sure container is ViewPager

            if (((SmartFragmentStatePagerAdapter) ((ViewPager) container).getAdapter()).isBottomBar()) {
                parroBaseActivity.getSupportActionBar().setElevation(Utils.convertDpToPixel(getContext(), 4));
            } else {
                parroBaseActivity.getSupportActionBar().setElevation(0f);
            }
        } else {
            parroBaseActivity.getSupportActionBar().setTitle(flowTitle);
            parroBaseActivity.getSupportActionBar().setSubtitle(activityRouter.getSubtitle());
        }

        parroBaseActivity.getSupportActionBar().show();
        parroBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(showShoftBackButton());
        parroBaseActivity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * True only for a ViewPager whose adapter is a SmartFragmentStatePagerAdapter, which is what
     * the casts in createToolbar and showActionBar rely on.
     */
    private boolean isFragmentInsideTablayout(ViewGroup container) {
        return container instanceof ViewPager && ((ViewPager) container).getAdapter() instanceof SmartFragmentStatePagerAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The toolbar action is written only when set, matching the containsKey check in onCreate.
        if (toolbarAction != null)
            outState.putSerializable(TOOLBARACTION, toolbarAction);
        outState.putBoolean(EDIT_ICON, showEditTitleIcon);
        super.onSaveInstanceState(outState);
    }

    protected abstract void onCreateParroView(View view, Bundle args);

    /**
     * Receives the located action button from createToolbar; empty by default.
     */
    protected void createButton(Button actionButton) {

    }

    /**
     * de layout-resource die voor dit fragment wordt opgeblazen
     */
    protected abstract int getFragmentLayoutId();

    protected void setActionButtonVisibility(int visibility) {

        if (actionButton != null) {
            actionButton.setVisibility(visibility);
        }
    }

    /**
     * Overload used by createToolbar; subclasses can override it to keep the button hidden.
     */
    protected void setActionButtonVisibility(Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing, and posts no event, when no action button was found.
     */
    public void setActionButtonEnabled(boolean enabled) {

        if (actionButton != null) {
            actionButton.setEnabled(enabled);
            bubbleUpActionButtonEnabled(enabled);
        }
    }

    /**
     * Vanuit een contianer (of iets anders vergleijkbaars) kunnen delegates deze methode implementeren
     */
    protected void bubbleUpActionButtonEnabled(boolean enabled) {
        // The default posts an ActionButtonEnabledEvent on the shared bus.
        BusProvider.getInstance().post(new ActionButtonEnabledEvent(enabled));
    }

    public void setActionButtonText(String title) {
        if (actionButton != null) {
            actionButton.setText(title);
        }
    }

    /**
     * Changes only the text colour, not the enabled state: white when active, the transparent
     * colour otherwise.
     */
    public void setActionButtonActive(boolean isActive) {

        if (actionButton != null) {
            actionButton.setTextColor(ContextCompat.getColor(getContext(), isActive ? R.color.parro_white : R.color.parro_systemnews_transparent));
        }
    }

    public boolean isActionButtonEnabled() {
        if (actionButton != null) {
            return actionButton.isEnabled();
        }

        return false;
    }

    protected String getAvatarUrl() {
        return null;
    }

    public void onContainerActionButtonPressed() {

    }

    public void initiateActionButtonFromTablayout() {

    }

    /**
     * Drives setDisplayHomeAsUpEnabled wherever this fragment sets up the action bar.
     */
    protected boolean showShoftBackButton() {
        return true;
    }

    /**
     * Found in the activity or in the fragment view by createToolbar and may stay null; the
     * methods that read it check for null.
     */
    private Button actionButton;

    private Object toolbarActionEventListener;

    /**
     * Mirrors onResume by unregistering both bus subscribers, then detaches router listeners;
     * events posted while paused are not received.
     */
    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
        BusProvider.getInstance().unregister(toolbarActionEventListener);

        detachListener();
    }

    /**
     * verwijder listener van interface implementaties
     */
    protected abstract void detachListener();

    @Override
    public void onResume() {
        super.onResume();

        // Reattached on every resume because onPause detached the listeners.
        setListener(this.activityRouter);

        BusProvider.getInstance().register(this);
        BusProvider.getInstance().register(toolbarActionEventListener);
    }


    protected void createChangeTitleView(Toolbar toolbar, ViewGroup container) {
        // The tag lets changeTitle and changeSubTitle find this toolbar later; it is set even when
        // the edit icon is suppressed.
        toolbar.setTag("change_title");

        if (showEditTitleIcon) {
            ChangeTitleComponent changeTitleComponent = new ChangeTitleComponent(getContext(), toolbar.getId());
            toolbar.addView(changeTitleComponent);
        }
    }

    protected boolean canChangeSubtitle() {
        return false;
    }

    /**
     * Fallback order: the tagged change-title toolbar, then the activity's action bar, then the
     * plain toolbar in this view. Requires the fragment view to exist.
     */
    protected void changeTitle(String changeTitle) {

        Toolbar toolbar = ((Toolbar) getView().findViewWithTag("change_title"));

        if (toolbar != null) {
            toolbar.setTitle(changeTitle);
        } else {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(changeTitle);
            } else {
                //widget in menu?
                toolbar = getView().findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setTitle(changeTitle);
                }
            }
        }
    }

    /**
     * Does nothing unless a subclass makes canChangeSubtitle return true. A null subtitle clears
     * the toolbar's layout transition, and a non-null one is applied with a delayed transition.
     */
    protected void changeSubTitle(String changeSubtitle) {

        if (canChangeSubtitle()) {
            Toolbar toolbar = ((Toolbar) getView().findViewWithTag("change_title"));

            if (toolbar != null) {
                if (changeSubtitle == null) {
                    toolbar.setLayoutTransition(null);
                } else {
                    TransitionManager.beginDelayedTransition(toolbar);
                }
                toolbar.setSubtitle(changeSubtitle);

            } else {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setSubtitle(changeSubtitle);
                }
            }
        }
    }

    /**
     * Toggles the view tagged paused_view from createChatPauseIconView; it is a no-op if that view
     * was never added.
     */
    protected void showChatPaused(boolean showChatPaused) {

        TextView pauseTxt = (TextView) getView().findViewWithTag("paused_view");

        if (pauseTxt != null) {
            pauseTxt.setVisibility(showChatPaused ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Builds a 40dp square text view drawn in the app font, with a 16dp left margin and a right
     * margin of 32 raw pixels, hidden until a ChangePausedEvent shows it.
     */
    protected void createChatPauseIconView(Toolbar toolbar) {

        int pauseIconSize = Utils.convertDpToPixel(getContext(), 40);
        TextView pauseTxt = new TextView(getContext());

        ViewGroup.MarginLayoutParams pauseParams = new ViewGroup.MarginLayoutParams(pauseIconSize, pauseIconSize);
        int leftMargin = Utils.convertDpToPixel(getContext(), 16);
        pauseParams.setMargins(leftMargin, 0, 32, 0);
        pauseTxt.setLayoutParams(pauseParams);
        pauseTxt.setTag("paused_view");
        pauseTxt.setTypeface(StaticValues.getParroFont());
        pauseTxt.setText("\ue681");
        pauseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        pauseTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_white_opac));
        pauseTxt.setVisibility(View.GONE);
        toolbar.addView(pauseTxt);
    }

    protected void resetLocalCache() {

    }

    /**
     * An UnknownHostException shows the localized server-error text; any other throwable shows its
     * own message, which may be null.
     */
    protected void onRetrofitNetworkError(Throwable t) {

        String message = (t instanceof UnknownHostException) ?
                Constants.getString(R.string.ErrorReport_ServerError) :
                t.getMessage();

        ErrorSnackbar.create(getErrorView(), message);
    }

    /**
     * Anchor view for the error snackbar; subclasses can override it to point elsewhere.
     */
    protected View getErrorView() {
        return getView();
    }

    /**
     * Initial title from setInitTitle; when set, it takes precedence over getFragmentTitle while
     * the toolbar is built.
     */
    private String title;

    /**
     * Used only while building the toolbar, so setInitTitle must run before the view is created to
     * have any effect.
     */
    private String determineFragmentTitle() {

        if (title != null) {
            return title;
        }

        return getFragmentTitle();
    }

    public CharSequence getActionButtonText() {

        if (actionButton != null) {
            return actionButton.getText();
        }

        return null;
    }

    protected String getFragmentTitle() {
        return "";
    }

    /**
     * veranderd de titel van zowel het fragment als de toolbar
     *
     * @param title
     */
    protected void setTitle(String title) {
        // Goes through the bus, so every resumed fragment's listener, including this one's,
        // receives it and updates its own title.
        BusProvider.getInstance().post(new ChangeTitleSuccesEvent(title));
    }

    /**
     * veranderd de subtitel van zowel het fragment als de toolbar
     *
     * @param subtitel
     */
    protected void setSubTitle(String subtitel) {
        // Reaches listeners only while they are resumed, and each one applies it only if its
        // canChangeSubtitle returns true.
        BusProvider.getInstance().post(new ChangeSubtitleEvent(subtitel));
    }

    public void setInitTitle(String title) {
        this.title = title;
    }

    /**
     * Called from createToolbar for any toolbar that HIDE_TOOLBAR has not hidden; empty by
     * default.
     */
    protected void setOnclickListener(Toolbar toolbar) {
    }
}
