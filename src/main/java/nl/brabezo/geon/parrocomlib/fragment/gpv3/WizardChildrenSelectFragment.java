/*
 * Lets the user choose which children of a group a calendar item is addressed to, working on the
 * inherited calendaritemEvent. onCreate builds the first selection from the item's child
 * recipients and makes sure a group recipient exists. onResume asks over the event bus for the
 * group's children, and onGroupChildResponse sorts that list, selects every child when allSelected
 * is set, then refreshes the adapter. The adapter callback and the select-all box both change
 * selectedChildren, and validateForm allows Next only while at least one child is chosen.
 * setRecipients writes the selection back as child recipients on pause and on Next; in edit mode
 * Next posts the item and onCalendarItemSaved passes the saved copy to the router.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.IdentityComparator;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.IdentitySelectAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupChildRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * Wizard Fragment for selecting which children of the group the calendar item is for
 */
public class WizardChildrenSelectFragment extends CalendarV3BaseFragment {
    /**
     * Bundle key under which allSelected is stored in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String ALL_SELECTED = "all_selected";
    /**
     * Group children as loaded. The adapter holds this same list, and onGroupChildResponse sorts
     * it in place, so it is never replaced by a new list.
     */
    private List<RGroupChildPrimer> groupChildPrimers;
    /**
     * Current selection, also held by the adapter. It starts from the item's existing child
     * recipients, and setRecipients turns it into recipients again.
     */
    private List<RGroupChildPrimer> selectedChildren;
    private AppCompatCheckBox selectAllCheckbox;
    /**
     * When true, each load response selects every loaded child and the select-all box shows as
     * checked.
     */
    private boolean allSelected = true;
    private TextView titleContextView;
    private IdentitySelectAdapter<RGroupChildPrimer> identityAdapter;
    private ParroRecyclerView identityRecycler;

    private OnFragmentInteractionListener mListener;

    public WizardChildrenSelectFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that attaches only the router, with no extras.
     */
    public static WizardChildrenSelectFragment newInstance(BaseActivityRouter baseActivityRouter) {
        WizardChildrenSelectFragment fragment = new WizardChildrenSelectFragment();
        fragment.setActivityRouter(baseActivityRouter);
        return fragment;
    }

    /**
     * Puts the event into the extras under "CALENDAR_ITEM" as a Serializable and hands them over
     * with the router.
     */
    public static WizardChildrenSelectFragment newInstance(final BaseActivityRouter router, PCalendarItemEvent calendaritemEvent) {
        WizardChildrenSelectFragment fragment = new WizardChildrenSelectFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("CALENDAR_ITEM", calendaritemEvent);
        fragment.setActivityRouter(router, extras);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupChildPrimers = new ArrayList<>();
        selectedChildren = new ArrayList<>();
        RGroupRecipient groupRecipient = null;
        // Each child recipient adds its child group to the selection. If there are several group
        // recipients, the last one is kept.
        for (REventRecipient recipient : calendaritemEvent.getCalendarItemEvent().getRecipients()) {
            if (recipient instanceof RGroupChildRecipient) {
                selectedChildren.add(((RGroupChildRecipient) recipient).getChildGroup());
            } else if (recipient instanceof RGroupRecipient) {
                groupRecipient = (RGroupRecipient) recipient;
            }
        }

        // Priority order: saved state first, then a plain group recipient with no child recipients
        // (the whole group), and otherwise CalendarItemUtil decides whether the current selection
        // covers the group.
        if (savedInstanceState != null) {
            allSelected = savedInstanceState.getBoolean(ALL_SELECTED);
        } else if (selectedChildren.isEmpty() && groupRecipient != null) {
            allSelected = true;
        } else {
            allSelected = CalendarItemUtil.isGroupComplete(selectedChildren, calendaritemEvent.getCalendarItemEvent().getRecipients());
        }
        //Make sure there is a groupRecipient to link the childRecipients towards
        if (groupRecipient == null) {
            // Precondition: with no group recipient, the list must not be empty and its first
            // entry must be an RGroupChildRecipient, or get(0) or the cast throws.
            RGroupChildRecipient recipient = (RGroupChildRecipient) calendaritemEvent.getCalendarItemEvent().getRecipients().get(0);
            // Adds a guardian-targeted group recipient at the end of the list, built from that
            // child recipient's group.
            calendaritemEvent.getCalendarItemEvent().getRecipients().add(new RGroupRecipient(recipient.getGroup(), RRecipientTarget.GUARDIAN));
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        identityRecycler = (ParroRecyclerView) view.findViewById(R.id.child_recycler);
        // The adapter is given the fragment's own two lists, so later clear/addAll calls on them
        // show up after a notify or setSelectedItems.
        identityAdapter = new IdentitySelectAdapter<RGroupChildPrimer>(getContext(), groupChildPrimers, selectedChildren) {
            @Override
            protected void onSelectionChanged(List<RGroupChildPrimer> selectedItems, RGroupChildPrimer changedItem, boolean isSelected) {

                // Recomputes allSelected from the adapter's selection, mirrors it in the checkbox
                // and revalidates, so Next tracks every tap.
                allSelected = CalendarItemUtil.isGroupComplete(selectedItems, calendaritemEvent.getCalendarItemEvent().getRecipients());
                selectAllCheckbox.setChecked(allSelected);
                validateForm();
            }

            @Override
            protected void setEmailAddress(ViewHolder holder,
                                           RGroupChildPrimer childPrimer) {
                // The extra line is shown only for a child whose enrolment date lies in the
                // future; a null or past date hides it.
                if (childPrimer.getEnrolledSince() != null && childPrimer.getEnrolledSince().isAfterNow()) {
                    holder.emailAddressTextView.setVisibility(View.VISIBLE);
                    holder.emailAddressTextView.setText(Constants.getString(R.string.enrolled_starting, childPrimer.getEnrolledSince().toString("dd-M-YYYY")));
                } else {
                    holder.emailAddressTextView.setVisibility(View.GONE);
                }
            }
        };
        titleContextView = (TextView) view.findViewById(R.id.title_context);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        identityRecycler.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        identityRecycler.addItemDecoration(dividerItemDecoration);
        View emptyGroupContainer = view.findViewById(R.id.empty_group_container);
        identityRecycler.setAdapter(identityAdapter);
        identityRecycler.setReplacementView(emptyGroupContainer);
        selectAllCheckbox = (AppCompatCheckBox) view.findViewById(R.id.select_all);
        selectAllCheckbox.setChecked(allSelected);

        selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and rebuilds the selection as either every loaded
                // child or none. Example: with 5 children loaded, checking selects all 5;
                // unchecking empties the selection and disables Next.
                allSelected = !allSelected;
                selectedChildren.clear();
                if (allSelected) {
                    selectedChildren.addAll(groupChildPrimers);
                }
                selectAllCheckbox.setChecked(allSelected);
                identityAdapter.setSelectedItems(selectedChildren);
                validateForm();
            }
        });
        // With nothing selected when the view is built, the select-all box is hidden until
        // onGroupChildResponse shows it for a non-empty group.
        if (selectedChildren == null || selectedChildren.isEmpty()) {
            selectAllCheckbox.setVisibility(View.GONE);
        } else {
            identityAdapter.setSelectedItems(selectedChildren);
        }
    }

    @Override
    protected boolean validateForm() {
        // Next is enabled only when at least one child is selected.
        if (selectedChildren == null || selectedChildren.isEmpty()) {
            setNextButtonEnabled(false);
            return false;
        }
        setNextButtonEnabled(true);
        return true;
    }

    @Override
    protected void onNext() {
        // Recipients are rewritten before either branch, so both the posted item and the listener
        // see the current selection.
        setRecipients();
        if (editMode) {
            BusProvider.getInstance().post(new PostcalendarItemEvent(calendaritemEvent.getCalendarItemEvent(), true));
        } else {
            mListener.onChildrenSelected(calendaritemEvent);
        }
    }

    /**
     * Replaces every child recipient with one new guardian-targeted child recipient per selected
     * child; other recipients, such as the group recipient, stay. Example: [childA, childB, group]
     * with selection {B, C} becomes [group, B', C'].
     */
    private void setRecipients() {
        List<REventRecipient> newRecipients = new ArrayList<>();
        List<RGroupChildRecipient> oldRecipients = new ArrayList<>();

        for (REventRecipient recipient : calendaritemEvent.getCalendarItemEvent().getRecipients()) {
            if (recipient instanceof RGroupChildRecipient) {
                oldRecipients.add((RGroupChildRecipient) recipient);
            }
        }
        // The group is read from the first recipient before the removal below, while that first
        // entry may still be an old child recipient.
        RGroupPrimer groupPrimer = CalendarItemUtil.getGroupFromEventRecipient(calendaritemEvent.getCalendarItemEvent().getRecipients().get(0));
        // Old child recipients are first collected and then removed in one step, so the list is
        // not changed while the loop above walks it.
        calendaritemEvent.getCalendarItemEvent().getRecipients().removeAll(oldRecipients);

        for (RGroupChildPrimer childPrimer : selectedChildren) {
            newRecipients.add(new RGroupChildRecipient(childPrimer, groupPrimer, RRecipientTarget.GUARDIAN));
        }

        calendaritemEvent.getCalendarItemEvent().getRecipients().addAll(newRecipients);
    }

    @Override
    public void onPause() {
        // Writes the selection into the shared item when the fragment leaves the screen, so it is
        // kept even without pressing Next.
        setRecipients();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Children are requested again on every resume. The response handler reads only
        // groupChildPrimers, so it relies on the load filling the list passed here.
        BusProvider.getInstance().post(new LoadGroupChildEvent(CalendarItemUtil.getGroupFromEventRecipient(calendaritemEvent.getCalendarItemEvent().getRecipients().get(0)), groupChildPrimers, false));
    }

    @Subscribe
    public void onCalendarItemSaved(PostCalendarItemResponseEvent responseEvent) {
        // Acts only in edit mode and only when the save succeeded; a failed save is ignored here.
        if (editMode && responseEvent.getRetrofitError() == null) {
            mListener.onChildrenSelected(new PCalendarItemEvent(responseEvent.getCalendarEvent()));
        }
    }

    @Subscribe
    public void onGroupChildResponse(LoadGroupChildResponseEvent response) {
        if (response.getRetrofitError() == null) {
            // Sorting comes before the selection is copied, so an all-selected selection has the
            // same order as the list.
            Collections.sort(groupChildPrimers, new IdentityComparator());
            // With allSelected set, the selection is replaced by the full list, so children that
            // have newly appeared are included.
            if (allSelected) {
                selectedChildren.clear();
                selectedChildren.addAll(groupChildPrimers);
            }
            validateForm();
            if (groupChildPrimers.isEmpty()) {
                titleContextView.setVisibility(View.GONE);
                selectAllCheckbox.setVisibility(View.GONE);
            } else {
                // Visibility is changed through a post on the title view, so it runs on a later
                // turn of the UI thread rather than at once.
                titleContextView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleContextView.setVisibility(View.VISIBLE);
                        selectAllCheckbox.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The adapter shares groupChildPrimers, so a notify is enough to show the sorted list.
            identityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the flag is saved; onCreate rebuilds the selection itself from the item's
        // recipients.
        outState.putBoolean(ALL_SELECTED, allSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_children;
    }

    @Override
    protected void setListener(BaseActivityRouter baseActivityRouter) {
        // The router must implement OnFragmentInteractionListener, or this cast throws.
        mListener = (OnFragmentInteractionListener) baseActivityRouter;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the router to be notified when the children have been selected.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Gets the edited event in create mode, or a new wrapper around the server's saved item in
         * edit mode.
         */
        void onChildrenSelected(PCalendarItemEvent calendaritemEvent);
    }
}
