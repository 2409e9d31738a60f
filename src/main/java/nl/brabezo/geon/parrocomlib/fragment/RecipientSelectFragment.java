/*
 * Lets the user choose recipient groups for an event and hands the choice to the activity router.
 * Recipients chosen earlier arrive as a serialized list argument, and their group parts preselect
 * rows in a GroupAdapter. The adapter's selection callback rebuilds eventRecipients and redraws
 * the chip summary. Groups load asynchronously: onCreateParroView posts a LoadGroupEvent under a
 * refresh spinner, and onGroupsLoaded refills, sorts and refreshes the list the adapter holds. The
 * pricing plan, read once per instance, decides the banner and, together with a colleague flag
 * kept across recreation, which groups can be selected. The done button or the tab-layout action
 * passes eventRecipients to the listener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RGroupPrimerComparator;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.GroupAdapter;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

public class RecipientSelectFragment extends ParroBaseFragment {

    private static final String RECIPIENTS = "recipients";
    /**
     * Key for the colleague flag in the saved state.
     */
    private static final String COLLEAGUE_SELECTABLE = "colleague_selectable";
    private GroupAdapter groupAdapter;
    private List<RGroupPrimer> groups;
    private OnFragmentInteractionListener mListener;
    private TextView selectedRecipients;
    private ArrayList<REventRecipient> eventRecipients;
    private PullToRefreshView pullRefresh;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Defaults to true, so colleague groups can be selected unless
     * setColleagueGroupSelectable(false) is called.
     */
    private boolean colleagueGroupSelectable = true;
    private RPricingPlan pricingPlan;
    private RGroupRecipient groupRecipient;

    {
        // The instance initializer runs once per instance, so the plan is fixed for this
        // fragment's lifetime.
        pricingPlan = Constants.getPricingPlan();
    }

    /**
     * Sets no arguments, so onCreate finds getArguments() null and starts with an empty selection.
     */
    public static RecipientSelectFragment newInstance(BaseActivityRouter activityRouter) {
        RecipientSelectFragment fragment = new RecipientSelectFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    public static RecipientSelectFragment newInstance(BaseActivityRouter activityRouter, ArrayList<REventRecipient> selectedRecipients) {
        RecipientSelectFragment fragment = new RecipientSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(RECIPIENTS, selectedRecipients);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // The selection is copied into a list of its own. It is not written to the saved
            // state, so a recreation rebuilds it from the arguments.
            this.eventRecipients = new ArrayList<>((ArrayList<REventRecipient>) getArguments().getSerializable(RECIPIENTS));
        } else {
            this.eventRecipients = new ArrayList<>();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(COLLEAGUE_SELECTABLE)) {
                // Falls back to true if the stored value is missing.
                colleagueGroupSelectable = savedInstanceState.getBoolean(COLLEAGUE_SELECTABLE,true);
            }
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
        InfoPopupBar infoEndedBar = (InfoPopupBar) view.findViewById(R.id.info_ended_bar);
        // ENDED shows the banner with the ended text, FREE shows it with the layout's own text,
        // and every other plan hides it.
        if (pricingPlan == RPricingPlan.ENDED) {
            infoEndedBar.setText(R.string.ended_select_teacher);
            infoEndedBar.setVisibility(View.VISIBLE);
        } else if (pricingPlan == RPricingPlan.FREE) {
            infoEndedBar.setVisibility(View.VISIBLE);
        } else {
            infoEndedBar.setVisibility(View.GONE);
        }

        pullRefresh = (PullToRefreshView) view.findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is turned off, so the spinner only marks the initial load.
        pullRefresh.setEnabled(false);
        // Deferred through post so the spinner is started after view creation has finished.
        pullRefresh.post(new Runnable() {
            @Override
            public void run() {
                pullRefresh.setRefreshing(true);
            }
        });

        if (eventRecipients==null) {
            eventRecipients = new ArrayList<>();
        }

        // The adapter receives this same list object, and onGroupsLoaded fills it in place, so
        // replacing it would cut the adapter off from the data.
        groups = new ArrayList<>();
        List<RGroupPrimer> selected = new ArrayList<>();
        // Only RGroupRecipient entries preselect rows. onSelectionChanged rebuilds eventRecipients
        // from groups alone, so any other recipient type is dropped on the first change.
        for (REventRecipient eventRecipient : eventRecipients) {
            if(eventRecipient instanceof RGroupRecipient) {
                selected.add(((RGroupRecipient) eventRecipient).getGroup());
            }
        }
        selectedRecipients = (TextView) view.findViewById(R.id.selected_groups);
        setSelectedRecipients();
        groupAdapter = new GroupAdapter<RGroupPrimer>(
                view.getContext(), groups,true, selected) {
            @Override
            protected boolean isSelectable(RGroupPrimer item) {
                // Reads as (not ENDED and (flag or not COLLEAGUES)) or (ENDED and not NORMAL).
                // Under ENDED, NORMAL groups are locked and every other type is selectable
                // whatever the flag. Under other plans, everything is selectable except COLLEAGUES
                // groups while the flag is false.
                return !(pricingPlan == RPricingPlan.ENDED) && (colleagueGroupSelectable || !(item.getType().equals(RGroupType.COLLEAGUES))) || pricingPlan == RPricingPlan.ENDED && !item.getType().equals(RGroupType.NORMAL);
            }

            @Override
            protected void onSelectionChanged(List<RGroupPrimer> selection,RGroupPrimer item, boolean toggled) {
                RRecipientTarget target;
                // The list is rebuilt from the whole selection each time so it mirrors the
                // adapter. A COLLEAGUES group targets TEACHER and every other group targets
                // GUARDIAN.
                eventRecipients.clear();
                for(RGroupPrimer selected : selection) {
                    target = RRecipientTarget.GUARDIAN;
                    if (selected.getType().equals(RGroupType.COLLEAGUES)) {
                        target = RRecipientTarget.TEACHER;
                    }
                    groupRecipient = new RGroupRecipient(selected, target);
                    eventRecipients.add(groupRecipient);
                }
                setSelectedRecipients();
            }

            @Override
            public void onGroupSelected(RGroupPrimer item) {

            }

            @Override
            protected int getSelectedColor(RGroupPrimer item) {
                // The row colour comes from the group name, just as the chips do in
                // setSelectedRecipients, so each row and its chip share a colour.
                return StaticValues.getTextIndexColor(item.getName());
            }
        };
        groupAdapter.setShowReadIndicator(false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.groups_recycler);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), 1));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(groupAdapter);
        // The load starts only after the adapter is attached, so the response can notify it.
        getGroups();
    }

    @Override
    protected void createButton(Button actionButton) {
        actionButton.setText(getContext().getResources().getText(R.string.action_done));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live eventRecipients list, already sorted by
                // setSelectedRecipients.
                mListener.onRecipientsSelected(eventRecipients);
            }
        });
    }

    private void getGroups() {
        BusProvider.getInstance().post(new LoadGroupEvent());   
    }

    @Subscribe
    public void onGroupsLoaded(LoadGroupResponseEvent event) {
        // The spinner stops for both success and error.
        pullRefresh.setRefreshing(false, 1);
        if(event.getRetrofitError() != null) {
            ErrorSnackbar.create(this.coordinatorLayout, event.getRetrofitError());
        } else {
            // An empty result leaves the current groups and adapter untouched.
            if(event.getGroupWrapper().getItems().size() >= 1) {
                groups.clear();
                groups.addAll(event.getGroupWrapper().getItems());
                // Sorted before the adapter is notified, so rows appear in comparator order.
                Collections.sort(groups, new RGroupPrimerComparator());
                groupAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Sorts eventRecipients in place by lower-cased name, so "b", "A" becomes "A", "b", and the
     * listener receives that order too. It then renders one coloured chip per name, each followed
     * by a space.
     */
    private void setSelectedRecipients(){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Collections.sort(eventRecipients, new Comparator<REventRecipient>() {
            @Override
            public int compare(REventRecipient o1, REventRecipient o2) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        for(REventRecipient eventRecipient:eventRecipients){
            SpannableString str1= new SpannableString(eventRecipient.getName());
            // The span covers the whole name, and its colour comes from the same name-based lookup
            // the adapter uses.
            str1.setSpan(new ChipSpanBubble(getContext(), StaticValues.getTextIndexColor(eventRecipient.getName())), 0, eventRecipient.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(str1);
            builder.append(" ");
        }

        selectedRecipients.setText(builder);
        // The action button is enabled only while at least one recipient is selected.
        this.setActionButtonEnabled(eventRecipients.size() > 0);
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_recipient_select;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_select_recipient);
    }

    /**
     * isSelectable reads this field on every call, so a new value applies to every later
     * selectability check.
     */
    public void setColleagueGroupSelectable(boolean value){
        colleagueGroupSelectable = value;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a boxed Boolean, which getBoolean in onCreate reads back.
        outState.putSerializable(COLLEAGUE_SELECTABLE, colleagueGroupSelectable);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initiateActionButtonFromTablayout() {
        // Null-checked because the tab layout may trigger this after detachListener.
        if (mListener != null) {
            mListener.onRecipientsSelected(eventRecipients);
        }
    }

    public interface OnFragmentInteractionListener {
        void onRecipientsSelected(ArrayList<REventRecipient> selectedRecipients);
    }
}
