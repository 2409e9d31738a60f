/*
 * Shows a set of tabs bound to a ViewPager, with the tabs, page adapter, title and action button
 * all supplied by the router, which is cast to OnFragmentInteractionListener and keyed by
 * contentIdentifier. Swiping updates the tab through TabLayoutOnPageChangeListener, and selecting
 * a tab moves the pager and sets the shared action button from the page fragment. Tab badges
 * arrive as Otto TabCounterUpdateEvents and are kept in countMap, which is saved with the instance
 * state and applied again on view creation. Activity results go to every child fragment, and back
 * presses go to child fragments until one declines. setListener must have run before
 * onCreateParroView, because building the tabs and the adapter reads mListener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.SmartFragmentStatePagerAdapter;
import nl.brabezo.geon.parrocomlib.eventbus.event.ActionButtonEnabledEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TabCounterUpdateEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

@SuppressWarnings("unused")
public class TabLayoutFragment extends ParroBaseFragment {

    /**
     * Bundle key under which the badge map is saved, so restored tabs show their counters again.
     */
    private static final String COUNT_MAP = "COUNT_MAP";
    private static final String ACTIONBUBBLEUP = "actionbubbleup";
    /**
     * Passed as the type argument of every listener call, so one router can supply different tab
     * sets, adapters, titles and buttons per identifier.
     */
    private int contentIdentifier;
    private static String CONTENT_IDENTIFIER;
    /**
     * Read only in onCreateParroView, so setInitialTabSelected must be called before the view is
     * created to have any effect.
     */
    private int initialTabSelected = 0;
    protected TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Maps a tab position to its badge text; only event-driven updates change it, while replays on
     * view creation only read it.
     */
    private HashMap<Integer, String> countMap;
    /**
     * When false, ActionButtonEnabledEvents from child pages are ignored by this fragment.
     */
    private boolean actionBubbleUp;


    private OnFragmentInteractionListener mListener;

    /**
     * Puts no arguments, so contentIdentifier stays 0 and actionBubbleUp stays false.
     */
    public static TabLayoutFragment newInstance(BaseActivityRouter router) {
        TabLayoutFragment fragment = new TabLayoutFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * Same as the three-argument form with actionBubbleUp false.
     */
    public static TabLayoutFragment newInstance(BaseActivityRouter router, int contentIdentifier) {
        return TabLayoutFragment.newInstance(router, contentIdentifier, false);
    }

    public static TabLayoutFragment newInstance(BaseActivityRouter router, int contentIdentifier, boolean actionBubbleUp) {
        TabLayoutFragment fragment = new TabLayoutFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_IDENTIFIER, contentIdentifier);
        args.putBoolean(ACTIONBUBBLEUP, actionBubbleUp);
        fragment.setActivityRouter(router, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bundle prefers saved state and falls back to arguments; it only feeds actionBubbleUp
        // below, while contentIdentifier prefers arguments over saved state.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (getArguments() != null && getArguments().containsKey(CONTENT_IDENTIFIER)) {
            contentIdentifier = getArguments().getInt(CONTENT_IDENTIFIER);
        } else if (savedInstanceState != null && savedInstanceState.containsKey(CONTENT_IDENTIFIER)) {
            contentIdentifier = savedInstanceState.getInt(CONTENT_IDENTIFIER);
        }
        // A new map is made only on first creation; after recreation the saved map is used.
        if (savedInstanceState == null) {
            this.countMap = new HashMap<>();
        } else if(savedInstanceState.containsKey(COUNT_MAP)) {
            this.countMap = (HashMap<Integer, String>)savedInstanceState.getSerializable(COUNT_MAP);
        }

        if(bundle != null && bundle.containsKey(ACTIONBUBBLEUP)) {
            this.actionBubbleUp = bundle.getBoolean(ACTIONBUBBLEUP, false);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        // The listener creates the tabs before the pager is wired to them, so the page change
        // listener has tabs to select.
        setTabs(tabLayout);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setOffscreenPageLimit(getOffscreenLimit());

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The adapter supplied by the listener must be a SmartFragmentStatePagerAdapter,
                // or this cast throws.
                final SmartFragmentStatePagerAdapter pagerAdapter = (SmartFragmentStatePagerAdapter) viewPager.getAdapter();
                pagerAdapter.setCurrentItem(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                // The registered fragment can be null when the page has not been created yet,
                // which the checks below allow for.
                ParroBaseFragment fragment = (ParroBaseFragment) pagerAdapter.getRegisteredFragment(tab.getPosition());

                // The text changes only when the page fragment offers one, and a text from the
                // router takes priority over it.
                if (fragment != null && fragment.getActionButtonText() != null) {
                    String buttonText;
                    if (activityRouter != null && activityRouter.getActionButtonText() != null) {
                        buttonText = activityRouter.getActionButtonText();
                    } else {
                        buttonText = String.valueOf(fragment.getActionButtonText());
                    }
                    setActionButtonText(buttonText);
                }

                // Without a visibility list, the button's visibility is left as it was; with one,
                // hidden positions get INVISIBLE, which keeps the button's space in the layout,
                // and are also disabled.
                if (pagerAdapter.useActionButtonVisibilityList()) {
                    if (pagerAdapter.getActionButtonVisibleAtPosition(tab.getPosition())) {
                        setActionButtonEnabled(fragment != null && fragment.isActionButtonEnabled());
                        setActionButtonVisibility(View.VISIBLE);
                    } else {
                        setActionButtonEnabled(false);
                        setActionButtonVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Fragment fragment = ((SmartFragmentStatePagerAdapter) viewPager.getAdapter()).getRegisteredFragment(tab.getPosition());
                if (fragment != null) {
                    // Marks the page being left as no longer visible to the user.
                    fragment.setUserVisibleHint(false);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The initial page comes from getCurrentItem, which by default is initialTabSelected.
        viewPager.setAdapter(getPagerAdapter());
        viewPager.setCurrentItem(getCurrentItem());

        // Ensure the first toggle is enabled
        if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() != null && getCurrentItem() == 0) {
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
        }

        // Load the count map
        for(Integer position : countMap.keySet()) {
            // Passing false replays the saved badges without writing back into the map being
            // iterated.
            updateTabBadge(position, countMap.get(position), false);
        }
    }

    /**
     * Otto handler; a null indicator hides the badge and drops it from countMap, and any other
     * text shows it and stores it.
     */
    @Subscribe
    public void updateTab(TabCounterUpdateEvent event) {
        updateTabBadge(event.getTab(), event.getIndicator(), true);
    }

    protected void updateTabBadge(int tab, String indicator, boolean writeToHashMap) {
        // Tabs without a custom view get no badge and nothing is recorded for them.
        View view = tabLayout.getTabAt(tab).getCustomView();
        if(view == null) {
            return;
        }
        TextView textView = getCountTextView(view);
        if(textView == null) {
            // Safeguard against unintended behaviour, not the correct place to place tab indicators
            return;
        }

        // Update the indicator depending on the content of the items counter
        if(indicator != null) {
            // For example, indicator "3" on tab 1 shows "3" and stores {1: "3"}; a later null for
            // tab 1 hides the badge and removes the entry.
            textView.setVisibility(View.VISIBLE);
            textView.setText(indicator);
            if(writeToHashMap) {
                countMap.put(tab, indicator);
            }
        } else {
            textView.setVisibility(View.GONE);
            if(writeToHashMap) {
                countMap.remove(tab);
            }
        }


    }

    /**
     * Subclasses can override this when their tab view keeps the counter under another id.
     */
    protected TextView getCountTextView(View view) {
        return (TextView) view.findViewById(R.id.items);
    }

    /**
     * Forwards to the boolean setActionButtonEnabled overload only when actionBubbleUp was
     * requested at creation.
     */
    @Subscribe
    public void setActionButtonEnabled(ActionButtonEnabledEvent actionButtonEnabledEvent) {
        if (actionBubbleUp) {
            setActionButtonEnabled(actionButtonEnabledEvent.isEnabled());
        }
    }

    @Override
    protected void setListener(BaseActivityRouter context) {
        // The router must implement OnFragmentInteractionListener, or this cast throws.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to every non-null child fragment, which includes the pager's pages.
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    @Override
    protected void detachListener() {
        mListener = null;
    }

    protected FragmentStatePagerAdapter getPagerAdapter() {
        // mListener must be set, since this runs during view creation.
        return mListener.getPagerAdapter(this, contentIdentifier);
    }

    protected int getCurrentItem(){
        return initialTabSelected;
    }

    public void setInitialTabSelected(int position) {
        this.initialTabSelected = position;
    }

    protected void setTabs(TabLayout tabLayout) {
        mListener.setTabs(tabLayout, contentIdentifier);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_tablayout;
    }

    @Override
    protected String getFragmentTitle() {
        return mListener.getTabLayoutTitle(contentIdentifier);
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // GONE hides the button and also frees its layout space.
        if (mListener.showTabActionButton(contentIdentifier)) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bubbleUpActionButtonEnabled(boolean actionButtonEnabled) {

    }

    @Override
    protected void createButton(Button actionButton) {
        // The listener styles the button first, then every click hands it all current child
        // fragments.
        mListener.createTabButton(contentIdentifier, actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTabActionButtonClicked(getChildFragmentManager().getFragments());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CONTENT_IDENTIFIER, contentIdentifier);
        outState.putSerializable(COUNT_MAP, this.countMap);
        outState.putBoolean(ACTIONBUBBLEUP, this.actionBubbleUp);
        // The fields are written before the superclass call, so the identifier, the badges and the
        // flag are all in the saved bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        // Starts at true and asks each ParroBaseFragment child in turn until one returns false;
        // later children are then skipped. With results true, false, the third child is not asked
        // and false is returned; with no children the result is true.
        boolean backbuttonPressed = true;
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof ParroBaseFragment) {
                    if (backbuttonPressed) {
                        backbuttonPressed = ((ParroBaseFragment) fragment).onBackPressed();
                    }
                }
            }
        }
        return backbuttonPressed;
    }

    protected int getOffscreenLimit() {
        // Keeps one page on each side of the current one alive; subclasses can override this.
        return 1;
    }

    /**
     * Implemented by the router; every type parameter receives this fragment's contentIdentifier.
     */
    public interface OnFragmentInteractionListener {
        FragmentStatePagerAdapter getPagerAdapter(TabLayoutFragment tabLayoutFragment, int type);

        void setTabs(TabLayout tabLayout, int type);

        String getTabLayoutTitle(int type);

        boolean showTabActionButton(int type);

        void createTabButton(int type, Button button);

        void onTabActionButtonClicked(List<Fragment> fragments);
    }
}
