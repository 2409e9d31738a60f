/*
 * Runs a bottom tab bar whose tabs are built by the activity router and whose selections are
 * handed back to it. In onCreateParroView the router adds the tabs, and a start position is chosen
 * from, in order, the saved position, the caller's initial position and the router's pending item.
 * Selecting that tab makes the listener ask the router to show its screen. The selected position
 * is kept in currentPosition and stored in the instance state. On every resume the fragment posts
 * a counter request; when the answer arrives, each tab's badge is set from the router's count for
 * that tab's item id and the role.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * The main screen: a bar of tabs at the bottom and, above it, the screen of the selected tab. The
 * router adds the tabs, decides which tab is shown first and puts the tab's screen into
 * {@code R.id.inner_fragment}. Each tab shows the unread count the router reports for it.
 */
public class TabLayoutBottomFragment extends TabLayoutFragment {

    /**
     * Bundle key under which currentPosition is saved and restored.
     */
    private static final String CURRENT_POSITION = "CURRENT_POSITION";

    private OnFragmentInteractionListener mListener;

    /**
     * Position asked for by the caller before the view exists; it wins over the router's choice.
     */
    private int initialPosition = -1;

    /**
     * The position of the tab that is shown, kept across recreation.
     */
    private int currentPosition = -1;

    /**
     * Set while the tabs are rebuilt around a tab screen that still exists, so that screen is not
     * replaced.
     */
    private boolean restoringTab = false;

    public static TabLayoutBottomFragment newInstance(BaseActivityRouter router) {
        TabLayoutBottomFragment fragment = new TabLayoutBottomFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is restored here so that onCreateParroView prefers it over initialPosition
        // and the router's pending item. A missing key gives -1, which means not set.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION, -1);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        // Tabs are added before the selection listener is attached, and addBarTab adds each one
        // unselected, so adding tabs never reaches the router. The tab count used in the range
        // check below comes from this call.
        mListener.setBottomTabs(this);

        int position;
        // The order of choice is the saved position, then the caller's initial position, then the
        // router. For example, a saved 2 wins over an initialPosition of 0.
        if (currentPosition >= 0) {
            position = currentPosition;
        } else if (initialPosition >= 0) {
            position = initialPosition;
        } else {
            // A pending deep link decides the first tab; it is taken only once.
            position = mListener.getCurrentItem();
            mListener.resetCurrentItem();
        }
        // An out-of-range value falls back to the first tab. For example, -1 from the router, or 4
        // when only 3 tabs exist, both give 0.
        if (position < 0 || position >= tabLayout.getTabCount()) {
            position = 0;
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is recorded before the early return, so a restored selection is
                // still saved.
                currentPosition = tab.getPosition();
                if (tab.getCustomView() != null) {
                    tab.getCustomView().setSelected(true);
                }
                // This returns when the existing tab screen must be kept, or when the router has
                // been detached.
                if (restoringTab || mListener == null) {
                    return;
                }
                // The tag is the BarTab that tagged itself in its constructor, which gives the
                // item id the router knows.
                BarTab barTab = (BarTab) tab.getTag();
                mListener.onBottomBarClicked(TabLayoutBottomFragment.this, barTab.getItemId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    tab.getCustomView().setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After the view is recreated (e.g. when coming back to this screen) the tab screen still
        // exists in the container, so the tab is only marked again.
        Fragment innerFragment = getChildFragmentManager().findFragmentById(R.id.inner_fragment);
        // This is true only when a tab screen is still in the container and the chosen tab is the
        // one saved. On the first creation currentPosition is -1, so the router is always asked
        // for the screen.
        restoringTab = innerFragment != null && position == currentPosition;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab.isSelected()) {
            // The listener does not fire for a tab that is selected already.
            tabLayout.selectTab(null);
        }
        tab.select();
        // The flag is cleared so that later taps by the user reach the router again.
        restoringTab = false;
    }

    /**
     * Sets the tab that is shown first. Must be called before the fragment's view is created.
     */
    public void setInitialPosition(int position) {
        this.initialPosition = position;
    }

    /**
     * Creates a tab; itemId is what the router receives when the tab is selected and what it is
     * asked the count for.
     */
    public BarTab newBarTab(int itemId) {
        // Uses tabLayout, which is only set in onCreateParroView, so tabs can only be created from
        // within setBottomTabs or later.
        return new BarTab(tabLayout.newTab(), itemId);
    }

    public void addBarTab(BarTab barTab) {
        // The false keeps a tab from being selected just because it is added; the selection is
        // made in onCreateParroView.
        tabLayout.addTab(barTab.tab, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The answer brings the unread counters of the active role.
        BusProvider.getInstance().post(new GetRoleCountersEvent());
    }

    @Subscribe
    public void onGetRoleCountersResponseEvent(GetRoleCountersResponseEvent event) {
        PRole role = event.getEmployment();
        // The bus can deliver the answer after the view or the router is gone; in that case the
        // badges are left as they are.
        if (tabLayout == null || mListener == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            BarTab barTab = (BarTab) tab.getTag();
            int count = mListener.getCountForTab(barTab.getItemId(), role);
            // Large numbers are capped so they fit in the badge.
            String indicator = count <= 0 ? null : count > 99 ? "99+" : Integer.toString(count);
            updateTabBadge(i, indicator, true);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_tablayout_bottom;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // The screens of the tabs have their own buttons.
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected void createButton(Button actionButton) {
    }

    @Override
    protected boolean showShoftBackButton() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is written before the base class saves its own state, under its own key.
        outState.putInt(CURRENT_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        super.setListener(router);
        // Both the base class and this class keep the router; this class needs its tab callbacks.
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected void detachListener() {
        super.detachListener();
        mListener = null;
    }

    /**
     * One tab of the bottom bar, with the id the router gave it.
     */
    public static class BarTab {

        /**
         * The Tab this BarTab wraps and tags itself onto.
         */
        private final TabLayout.Tab tab;
        private final int itemId;

        BarTab(TabLayout.Tab tab, int itemId) {
            this.tab = tab;
            this.itemId = itemId;
            // This back-reference lets the listener and the counter code get the item id from a
            // bare TabLayout.Tab.
            tab.setTag(this);
        }

        /**
         * Returns this, so a call can be chained onto newBarTab before addBarTab.
         */
        public BarTab setCustomView(int layoutResId) {
            tab.setCustomView(layoutResId);
            return this;
        }

        public View getCustomView() {
            return tab.getCustomView();
        }

        public int getItemId() {
            return itemId;
        }
    }

    /**
     * This interface must be implemented by the activity router of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Adds the tabs with {@link #newBarTab(int)} and {@link #addBarTab(BarTab)}.
         */
        void setBottomTabs(TabLayoutBottomFragment fragment);

        /**
         * The number shown on the tab with the given item id for the given role.
         */
        int getCountForTab(int itemId, PRole role);

        /**
         * The tab with the given item id was selected; its screen goes into R.id.inner_fragment
         * of the given fragment.
         */
        void onBottomBarClicked(Fragment fragment, int itemId);

        /**
         * The position of the tab to show first.
         */
        int getCurrentItem();

        /**
         * Forgets the position of the tab to show first.
         */
        void resetCurrentItem();
    }
}
