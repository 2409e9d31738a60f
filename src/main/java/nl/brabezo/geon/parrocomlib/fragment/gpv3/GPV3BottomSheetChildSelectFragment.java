/*
 * Bottom sheet that lists children not yet committed for a calendar event and, when opened for a
 * specific timeslot, lets the user pick one child for it. The event and the optional timeslot
 * arrive as arguments or as saved state. Each onResume posts a request on the shared bus, and the
 * response handler refills the list, filters it by the event's child-group recipients, sorts it
 * and hides the spinner. Tapping a child in timeslot mode posts a TimeSlotCommitedEvent and closes
 * the sheet.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.IdentityComparator;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.IdentitySelectAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotCommitedEvent;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupChildRecipient;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class GPV3BottomSheetChildSelectFragment extends GPV3BottomSheetBaseFragment {

    /**
     * Bundle keys are shared by the creation arguments and the saved instance state, so onCreate
     * and onSaveInstanceState must keep using the same ones.
     */
    private static String CALENDAR_ITEM = "calendar_item";

    private static String TIMESLOT_RESOURCE = "timeslot_resource";

    private RCalendarItemEvent calendarItemEvent;

    /**
     * Backing list for the adapter; the response handler clears and refills it in place instead of
     * assigning a new list.
     */
    private List<RChildPrimer> uncommitedChildPrimers;

    private IdentitySelectAdapter<RChildPrimer> identityAdapter;

    private RecyclerView identityRecycler;

    private List<RChildPrimer> selectedChildren;

    /**
     * Null when the single-argument newInstance was used, which gives a plain list of unregistered
     * children with no action on selection.
     */
    private RCalendarItemTimeslotResource timeslotResource;

    private ProgressBar progressBar;

    public static GPV3BottomSheetChildSelectFragment newInstance(RCalendarItemEvent calendarItem) {
        GPV3BottomSheetChildSelectFragment f = new GPV3BottomSheetChildSelectFragment();

        Bundle args = new Bundle();
        args.putSerializable(CALENDAR_ITEM, calendarItem);
        f.setArguments(args);
        return f;
    }

    public static GPV3BottomSheetChildSelectFragment newInstance(RCalendarItemEvent calendarItem,
                                                                 RCalendarItemTimeslotResource timeslotResource) {
        GPV3BottomSheetChildSelectFragment f = new GPV3BottomSheetChildSelectFragment();

        Bundle args = new Bundle();
        args.putSerializable(CALENDAR_ITEM, calendarItem);
        args.putSerializable(TIMESLOT_RESOURCE, timeslotResource);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation; after recreation the values come from
        // onSaveInstanceState instead. If both are absent, both fields stay null.
        if (savedInstanceState == null && getArguments() != null) {
            this.calendarItemEvent = (RCalendarItemEvent) getArguments().getSerializable(CALENDAR_ITEM);
            this.timeslotResource = (RCalendarItemTimeslotResource) getArguments().getSerializable(TIMESLOT_RESOURCE);
        } else if (savedInstanceState != null) {
            this.calendarItemEvent = (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDAR_ITEM);
            this.timeslotResource = (RCalendarItemTimeslotResource) savedInstanceState.getSerializable(TIMESLOT_RESOURCE);

        }
        // Both lists start empty on every creation, including after recreation; content only
        // arrives through the bus response.
        this.uncommitedChildPrimers = new ArrayList<>();
        this.selectedChildren = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        progressBar = (ProgressBar) result.findViewById(R.id.progress);
        // The spinner stays visible until the uncommitted-children response arrives.
        progressBar.setVisibility(View.VISIBLE);

        String toolbarTitleText;
        if (timeslotResource != null) {
            // With a timeslot, the title shows its start and end as 24-hour HH:mm, e.g. 09:00 and
            // 09:30.
            toolbarTitleText = Constants.getString(R.string.gpv3_subscribe_time, timeslotResource.getStartTime().toString("HH:mm"), timeslotResource
                    .getEndTime().toString("HH:mm"));
        } else {
            toolbarTitleText = Constants.getString(R.string.gpv3_unregistered_children);
        }
        toolbarTitle.setText(toolbarTitleText);

        identityRecycler = (RecyclerView) result.findViewById(R.id.child_recycler);
        identityRecycler.setVisibility(View.VISIBLE);

        identityAdapter = new IdentitySelectAdapter<RChildPrimer>(getContext(), uncommitedChildPrimers, selectedChildren) {

            @Override
            protected void onSelectionChanged(List<RChildPrimer> selectedIdentities, RChildPrimer selectedIdentity, boolean addedToSelectedIdentities) {
                // Without a timeslot, a selection does nothing here. With one, the tapped child is
                // posted and the sheet closes at once, so one child is committed per opening.
                if (timeslotResource != null) {
                    BusProvider.getInstance().post(new TimeSlotCommitedEvent(selectedIdentity));
                    dismiss();
                }
            }

            @Override
            protected boolean isCheckBoxVisible() {
                return false;
            }
        };
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        identityRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        identityRecycler.addItemDecoration(itemDecoration);
        identityRecycler.setAdapter(identityAdapter);
        return result;
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.fragment_bottom_gpv3_children;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts a fresh request on every resume, so returning to the sheet reloads the list; the
     * answer arrives in onGetUncommitedChildrenResponse.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refresh list
        BusProvider.getInstance().post(new GetUncommittedChildrenEvent(calendarItemEvent));
    }

    @Subscribe
    public void onGetUncommitedChildrenResponse(GetUncommittedChildrenResponseEvent getUncommittedChildrenResponseEvent) {
        identityRecycler.setVisibility(View.VISIBLE);
        if (uncommitedChildPrimers.size() > 0) {
            identityAdapter.notifyDataSetChanged();
        }
        // A null payload leaves the current list untouched, but the spinner is still hidden below.
        if (getUncommittedChildrenResponseEvent.getUncommittedChildren() != null) {
            uncommitedChildPrimers.clear();
            uncommitedChildPrimers.addAll(getUncommittedChildrenResponseEvent.getUncommittedChildren());

            // If there are child groups as recipients of the event, only retain children from those groups in the list.
            List<Object> childGroups = new ArrayList<>();
            // Collects the child group of each group-child recipient; when there are none, the
            // list is kept whole.
            for (REventRecipient recipient : calendarItemEvent.getRecipients()) {
                if (recipient instanceof RGroupChildRecipient) {
                    childGroups.add(((RGroupChildRecipient) recipient).getChildGroup());
                }
            }
            if (!childGroups.isEmpty()) {
                // retainAll keeps only the entries that are equal, by equals, to one of the
                // collected group objects.
                uncommitedChildPrimers.retainAll(childGroups);
            }

            // Sort
            Collections.sort(uncommitedChildPrimers, new IdentityComparator());

            identityAdapter.notifyItemRangeInserted(0, uncommitedChildPrimers.size());
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the event and the timeslot are saved; the child lists are not, and are fetched
        // again on resume.
        outState.putSerializable(CALENDAR_ITEM, calendarItemEvent);
        outState.putSerializable(TIMESLOT_RESOURCE, timeslotResource);
        super.onSaveInstanceState(outState);
    }
}
