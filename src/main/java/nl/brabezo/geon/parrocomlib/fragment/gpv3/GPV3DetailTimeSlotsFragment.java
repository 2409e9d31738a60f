/*
 * Shows and edits the time slots of one day of a calendar item, the one the retained item event
 * holds for the given id. onCreate loads that event from CalendarRepo, sorts its slots by start
 * time and copies that day's slots into timeSlotList, which the adapter then displays and edits in
 * place. User actions in the adapter post bus events (save, delete, commit, move). The @Subscribe
 * handlers take the responses, refresh the affected rows and post follow-up events. Selection
 * state (selectedItemForCommit, movedResource, deletedTimeslotResource) links a user action to its
 * later response and is kept across recreation through the saved-instance bundle.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GroupChildGuardianAdapter;
import nl.brabezo.geon.parrocomlib.adapter.TimeSlotBaseAdapter;
import nl.brabezo.geon.parrocomlib.adapter.TimeSlotDetailAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.FragmentVisibleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LastTimeslotDeletedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MoveChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MoveCompleteEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshCommitmentsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeSlotEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeSlotResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SelectUncommitedChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ShowDateDialogEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ShowRemoveDateDialogEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TimeSlotCommitedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateCommitmentsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRegistrationsInfobarEvent;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.ScheduleDate;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;

public class GPV3DetailTimeSlotsFragment extends CalendarV3BaseFragment {

    /**
     * Bundle keys shared by the newInstance arguments, the onSaveInstanceState output and both
     * restore branches of onCreate.
     */
    private static final String CURRENT_DAY = "current_day";
    private static final String SINGLE_DAY = "single_day";
    private static final String SELECTED_COMMITMENT = "selected_commitment";
    private static final String MOVED_RESOURCE = "moved_resource";
    private static final String DELETED_RESOURCE = "deleted_resource";
    private static final String CALENDAR_ITEM_ID = "calendar_item_id";

    private OnFragmentInteractionListener mListener;

    /**
     * Holds the selected day; onCreate keeps only the slots whose start falls on the same calendar
     * day as this value.
     */
    private boolean allSelected = true;
    private boolean addingMember = false;
    private DateTime currentDay;
    /**
     * When true the adapter is told not to offer removing the whole day.
     */
    private boolean singleDay;
    /**
     * Slot whose commitment was last unregistered; onCommitmentDeleted uses it to find the row to
     * redraw once the server answers.
     */
    private RCalendarItemTimeslotResource deletedTimeslotResource;
    private Long calendarItemId;

    private List<RCalendarItemTimeslotResource> timeSlotList;
    private ParroRecyclerView timeSlotsRecycler;
    private TimeSlotDetailAdapter timeSlotAdapter;

    private GroupChildGuardianAdapter<RGroupPrimer> groupChildGuardianAdapter;
    /**
     * Slot waiting for a child to be committed to it; set when the user taps an open slot, used by
     * onTimeSlotCommited, and cleared by RefreshCommitmentsEvent or when the page is hidden.
     */
    private RCalendarItemTimeslotResource selectedItemForCommit;
    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    /**
     * Slot being moved; while it is set, its options menu hides unregister, and
     * RefreshCommitmentsEvent redraws its row and clears it.
     */
    private RCalendarItemTimeslotResource movedResource;
    private RCalendarItemTimeslotResourceCommitment movedCommitment;

    public GPV3DetailTimeSlotsFragment() {
        // Required empty public constructor
    }

    /**
     * Eerste fragment in de serie
     *
     * @param activityRouter context
     * @return fragment instance
     */
    public static GPV3DetailTimeSlotsFragment newInstance(BaseActivityRouter activityRouter) {
        // Only sets the router and passes no arguments bundle.
        GPV3DetailTimeSlotsFragment fragment = new GPV3DetailTimeSlotsFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * De fragment ten behoeve van het wijzigen van een afspraakdag
     *
     * @param activityRouter context
     * @param event          De CalendarItemEvent die staat vaste voor de wijziging.
     * @return de fragment instance
     */
    public static GPV3DetailTimeSlotsFragment newInstance(BaseActivityRouter activityRouter, PCalendarItemEvent event, DateTime currentDay, Boolean singleDay) {
        // Stores the calendar item id rather than the event itself; onCreate looks the event up
        // again in CalendarRepo's retained items by that id.
        GPV3DetailTimeSlotsFragment fragment = new GPV3DetailTimeSlotsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(CALENDAR_ITEM_ID, event.getCalendarItemEvent().self().getId());
        arguments.putSerializable(CURRENT_DAY, currentDay);
        arguments.putSerializable(SINGLE_DAY, singleDay);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * De fragment voor het verplaatsen van een timeslot naar een ander dagdeel in de details.
     *
     * @param activityRouter, context
     * @param event,          de CalendarItemEvent waertussen wiz gaan verplaatsen
     * @param currentDay,     dag waardoor wij nu kijken
     * @param movedResource,  de resource die wij gaan verplaatsen
     * @return de fragment instance
     */
    public static GPV3DetailTimeSlotsFragment newInstance(BaseActivityRouter activityRouter, PCalendarItemEvent event, DateTime currentDay, RCalendarItemTimeslotResource movedResource) {
        // Also carries the slot being moved, so onCreate can restore movedResource from the
        // arguments.
        GPV3DetailTimeSlotsFragment fragment = new GPV3DetailTimeSlotsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(CALENDAR_ITEM_ID, event.getCalendarItemEvent().self().getId());
        arguments.putSerializable(CURRENT_DAY, currentDay);
        arguments.putSerializable(MOVED_RESOURCE, movedResource);
        fragment.setActivityRouter(activityRouter, arguments);
        return fragment;
    }

    /**
     * Interface which needs to be implemented by the Activity receiving fragment call backs
     */
    public interface OnFragmentInteractionListener {
        void onSendAgendaItem(RCalendarItemEvent calendarItemEvent);
    }

    /**
     * Copies state from the arguments on first creation or from the saved bundle on recreation,
     * then rebuilds timeSlotList from the repository. The router comes from the parent fragment,
     * so this fragment has to be hosted as a child of a ParroBaseFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRouter = ((ParroBaseFragment) getParentFragment()).getActivityRouter();

        timeSlotList = new ArrayList<RCalendarItemTimeslotResource>();
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            calendarItemId = arguments.getLong(CALENDAR_ITEM_ID);
            if (arguments.containsKey(CURRENT_DAY)) {
                currentDay = (DateTime) arguments.getSerializable(CURRENT_DAY);
            }
            if (arguments.containsKey(MOVED_RESOURCE)) {
                movedResource = (RCalendarItemTimeslotResource) arguments.getSerializable(MOVED_RESOURCE);
            }
            if (arguments.containsKey(SINGLE_DAY)) {
                singleDay = arguments.getBoolean(SINGLE_DAY);
            }

        } else {
            // Keys are read without containsKey checks here, because onSaveInstanceState always
            // writes all of them, possibly as null.
            currentDay = (DateTime) savedInstanceState.getSerializable(CURRENT_DAY);
            movedResource = (RCalendarItemTimeslotResource) savedInstanceState.getSerializable(MOVED_RESOURCE);
            deletedTimeslotResource = (RCalendarItemTimeslotResource) savedInstanceState.getSerializable(DELETED_RESOURCE);
            singleDay = savedInstanceState.getBoolean(SINGLE_DAY);
            selectedItemForCommit = (RCalendarItemTimeslotResource) savedInstanceState.getSerializable(SELECTED_COMMITMENT);
            calendarItemId = savedInstanceState.getLong((CALENDAR_ITEM_ID));
        }
        // Every later handler reads slots through this event, so it must be in CalendarRepo before
        // this fragment is created.
        calendaritemEvent = CalendarRepo.getInstance().getRetainedCalendarItemEvent(calendarItemId);


        //sorteer resourcelist op begintijd
        Collections.sort(calendaritemEvent.getSlotList(), new Comparator<RCalendarItemTimeslotResource>() {
            @Override
            public int compare(RCalendarItemTimeslotResource rCalendarItemTimeslotResource, RCalendarItemTimeslotResource rCalendarItemTimeslotResource2) {
                return rCalendarItemTimeslotResource.getStartTime().compareTo(rCalendarItemTimeslotResource2.getStartTime());
            }
        });
        // Haal alle timeslots voor de geselecteerde currentdag op.
        for (RCalendarItemTimeslotResource slotResource : calendaritemEvent.getSlotList()) {
            // Compares midnight to midnight, so any slot starting at any time on currentDay's date
            // qualifies, e.g. 09:15 and 17:30 on the same date both pass.
            if (slotResource.getStartTime().withTimeAtStartOfDay().isEqual(currentDay.withTimeAtStartOfDay())) {
                timeSlotList.add(slotResource);
            }
        }
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        super.onCreateParroView(rootView, savedInstanceState);

        timeSlotsRecycler = (ParroRecyclerView) rootView.findViewById(R.id.time_slots_recycler);
        // The adapter shares timeSlotList with this fragment, so adds and removes done through
        // calendaritemEvent on that list appear directly in the recycler.
        timeSlotAdapter = new TimeSlotDetailAdapter(getContext(), timeSlotList) {

            // Builds a new slot shifted one gpLength before or after the tapped slot, with the
            // same duration, only when it stays inside the same day. It returns whether a slot was
            // added, so the adapter can react.
            @Override
            protected boolean onAddTimeSlot(RCalendarItemTimeslotResource slotResource, TimeSlotBaseAdapter.AddTimeDirection direction) {
                RCalendarItemTimeslotResource newResource = new RCalendarItemTimeslotResource();
                boolean isAllowed = false;

                // Up is allowed only if the minutes since midnight are at least gpLength; with
                // gpLength 15, a slot at 00:10 is refused (10 < 15), and one at 09:00 gives 08:45
                // to 08:45 plus the slot's duration.
                if (direction == TimeSlotBaseAdapter.AddTimeDirection.UP && Minutes.minutesBetween(slotResource.getStartTime().withTimeAtStartOfDay(), slotResource.getStartTime()).getMinutes() >= calendaritemEvent.getGpLength()) {
                    newResource.setStartTime(slotResource.getStartTime().minusMinutes(calendaritemEvent.getGpLength()));
                    newResource.setEndTime(slotResource.getEndTime().minusMinutes(calendaritemEvent.getGpLength()));
                    isAllowed = true;
                } else if (direction == TimeSlotBaseAdapter.AddTimeDirection.DOWN && slotResource.getEndTime().plusMinutes(calendaritemEvent.getGpLength()).isBefore(slotResource.getStartTime().plusDays(1).withTimeAtStartOfDay())) {
                    newResource.setStartTime(slotResource.getStartTime().plusMinutes(calendaritemEvent.getGpLength()));
                    newResource.setEndTime(slotResource.getEndTime().plusMinutes(calendaritemEvent.getGpLength()));
                    isAllowed = true;
                }
                if (isAllowed) {
                    // The list is re-sorted after insertion so the new slot sits at its start-time
                    // position before the save is posted.
                    calendaritemEvent.addTimeSlot(newResource, timeSlotList);

                    //sorteer timeSlotList op begintijd
                    Collections.sort(timeSlotList, new Comparator<RCalendarItemTimeslotResource>() {
                        @Override
                        public int compare(RCalendarItemTimeslotResource rCalendarItemTimeslotResource, RCalendarItemTimeslotResource rCalendarItemTimeslotResource2) {
                            return rCalendarItemTimeslotResource.getStartTime().compareTo(rCalendarItemTimeslotResource2.getStartTime());
                        }
                    });

                    BusProvider.getInstance().post(new SaveTimeSlotEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), newResource));
                }
                return isAllowed;
            }

            @Override
            protected void scrollToPosition(int position) {
                // Scrolls only when the target lies beyond the row just above the last fully
                // visible one; with the last fully visible row 7, position 7 scrolls (6 < 7) but
                // position 5 does not.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() - 1 < position) {
                    linearLayoutManager.smoothScrollToPosition(timeSlotsRecycler, null, position);
                }
            }

            @Override
            protected boolean onRemovedTimeSlot(RCalendarItemTimeslotResource slotResource) {
                // The slot leaves the local list before the delete request goes out;
                // onDeleteTimeslotResponseEvent later checks whether that left the day empty.
                boolean deleted = calendaritemEvent.removeTimeSlot(slotResource, timeSlotList);
                if (deleted) {
                    BusProvider.getInstance().post(new DeleteTimeslotEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), slotResource));
                }
                return deleted;
            }

            @Override
            protected void onCoffeebreakChanged(RCalendarItemTimeslotResource slotResource, View view) {
                // The adapter has already changed the slot's coffee-break state, so the whole slot
                // is saved as it is.
                BusProvider.getInstance().post(new SaveTimeSlotEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), slotResource));
            }

            @Override
            protected void onShowResourceOptions(final RCalendarItemTimeslotResource timeslotResource, int position, View view) {

                // The move entry is hidden for every slot in this menu; unregister is also hidden
                // for the slot currently being moved.
                PopupMenu popup = new PopupMenu(GPV3DetailTimeSlotsFragment.this.getContext(), view, Gravity.RIGHT);
                popup.inflate(R.menu.gpv3_options);
                popup.getMenu().findItem(R.id.move).setVisible(false);

                if (movedResource != null && movedResource.equals(timeslotResource)) {
                    popup.getMenu().findItem(R.id.unregister).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.comment) {
                            GPV3BottomSheetNotitieFragment fragment = GPV3BottomSheetNotitieFragment.newInstance(calendaritemEvent.getCalendarItemEvent(), timeslotResource);
                            fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
                        } else if (itemId == R.id.unregister) {
                            // Remembered in the field so the response handler can redraw the same
                            // row; the commitment is read from the slot's additional objects under
                            // the timeslot commitment key.
                            deletedTimeslotResource = timeslotResource;
                            RCalendarItemTimeslotResourceCommitment deletedTimeslotCommitment = deletedTimeslotResource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
                            BusProvider.getInstance().post(new DeleteTimeslotCommitmentEvent(
                                    calendaritemEvent.getCalendarItemEvent().getCalendarItem(),
                                    deletedTimeslotResource,
                                    deletedTimeslotCommitment));
                            return true;
                        } else if (itemId == R.id.move) {
                            // Stores the commitment and slot before posting MoveChildEvent, so the
                            // refresh after the move can redraw this row.
                            movedCommitment = timeslotResource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
                            movedResource = timeslotResource;
                            BusProvider.getInstance().post(new MoveChildEvent(movedResource, movedCommitment));
                            return true;
                        }
                        return false;
                    }
                });

                popup.show();
            }

            @Override
            protected void onAddDate(RCalendarItemTimeslotResource slotResource) {
                BusProvider.getInstance().post(new ShowDateDialogEvent());
            }

            // Removing a day only asks for extra confirmation when at least one slot of the day
            // already has a commitment; both paths end in a ShowRemoveDateDialogEvent for the
            // slot's day at midnight.
            @Override
            protected void onRemoveDate(RCalendarItemTimeslotResource slotResource) {

                boolean showDeletionDialog = false;
                for (RCalendarItemTimeslotResource rc : timeSlotList) {
                    if (rc.isCommitted()) {
                        showDeletionDialog = true;
                        break;
                    }
                }
                if (showDeletionDialog) {
                    showConfirmationDialog(slotResource.getStartTime().withTimeAtStartOfDay());
                } else {
                    BusProvider.getInstance().post(new ShowRemoveDateDialogEvent(slotResource.getStartTime().withTimeAtStartOfDay()));
                }
            }

            // Routes a tap by state, in this order: replacing mode completes a move, a committed
            // non-break slot opens its notes sheet, a coffee break is ignored, and any other slot
            // is stored and a child picker is requested.
            @Override
            protected void onSelectUncommitedChild(RCalendarItemTimeslotResource slotResource, int position) {
                // Checked first, so while a slot is being replaced even a committed or
                // coffee-break slot becomes the move target.
                if (CalendarRepo.getInstance().isReplacingSlot()) {
                    selectedItemForCommit = slotResource;
                    BusProvider.getInstance().post(new MoveCompleteEvent(slotResource));
                } else if (slotResource.isCommitted() && !slotResource.isCoffeeBreak()) {
                    GPV3BottomSheetNotitieFragment fragment = GPV3BottomSheetNotitieFragment.newInstance(calendaritemEvent.getCalendarItemEvent(), slotResource);
                    fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
                } else if (slotResource.isCoffeeBreak()) {
                    //do nothing on coffeebreaks
                } else {
                    selectedItemForCommit = slotResource;
                    // The chosen child comes back through TimeSlotCommitedEvent, handled by
                    // onTimeSlotCommited using selectedItemForCommit.
                    BusProvider.getInstance().post(new SelectUncommitedChildEvent(slotResource));
                }
            }

            @Override
            protected void onShowInfo(RCalendarItemTimeslotResource timeslotResource) {
                GPV3BottomSheetNotitieFragment fragment = GPV3BottomSheetNotitieFragment.newInstance(calendaritemEvent.getCalendarItemEvent(), timeslotResource);
                fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
            }
        };

        timeSlotAdapter.setRemoveDayAllowed(!singleDay);

        // The layout manager is kept in a field because the adapter's scrollToPosition override
        // reads the last visible row from it.
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext(), LinearLayoutManager.VERTICAL, false);
        timeSlotsRecycler.setLayoutManager(linearLayoutManager);

        View emptyView = rootView.findViewById(R.id.empty_placeholder);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        timeSlotsRecycler.addItemDecoration(itemDecoration);
        // The placeholder view is handed to the recycler, to be shown in its place when the day
        // has no slots.
        timeSlotsRecycler.setReplacementView(emptyView);

        timeSlotsRecycler.setAdapter(timeSlotAdapter);
    }

    /**
     * Announces the recycler when the page becomes visible. Clearing the pending slot when hidden
     * means a TimeSlotCommitedEvent arriving while another page is shown does not commit into this
     * day.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            BusProvider.getInstance().post(new FragmentVisibleEvent(timeSlotsRecycler));
        } else {
            selectedItemForCommit = null;
        }
    }

    /**
     * Toon een confirmationdialog wanneer er commitments zijn.
     */
    private void showConfirmationDialog(final DateTime dateTime) {
        ParroTextDialog dialog;
        dialog = new ParroTextDialog(getContext());
        dialog.setTitle(Constants.getString(R.string.gpv3_dialog_header_delete_day));
        dialog.setBody(Constants.getString(R.string.gpv3_dialog_body_delete_day, dateTime.toString("EEEE d MMM")));
        dialog.setPositiveButton(Constants.getString(R.string.gpv3_dialog_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BusProvider.getInstance().post(new ShowRemoveDateDialogEvent(dateTime));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(Constants.getString(R.string.gpv3_dialog_dialog_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On success the registrations bar is refreshed, and if the earlier local removal emptied the
     * day, the last-slot event is posted; on failure only an error snackbar appears and the local
     * list is not restored here.
     */
    @Subscribe
    public void onDeleteTimeslotResponseEvent(DeleteTimeslotResponseEvent deleteTimeslotResponseEvent) {
        if (deleteTimeslotResponseEvent.getRetrofitError() == null) {
            BusProvider.getInstance().post(new UpdateRegistrationsInfobarEvent());
            if (timeSlotList != null && timeSlotList.isEmpty()) {
                BusProvider.getInstance().post(new LastTimeslotDeletedEvent());
            }
        } else {
            ErrorSnackbar.create(coordinatorView, deleteTimeslotResponseEvent.getRetrofitError());
        }
    }

    /**
     * Acts only when a slot was selected for commit. An existing commitment on the slot is reused
     * unchanged; otherwise a new one is created for the child from the event.
     */
    @Subscribe
    public void onTimeSlotCommited(TimeSlotCommitedEvent timeSlotCommitedEvent) {
        if (selectedItemForCommit != null) {
            RCalendarItemTimeslotResourceCommitment commitment = selectedItemForCommit.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);

            if (commitment == null) {
                commitment = new RCalendarItemTimeslotResourceCommitment();
                commitment.setChild(timeSlotCommitedEvent.getSelectedChild());
            }
            BusProvider.getInstance().post(new SaveResourceCommitmentEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), selectedItemForCommit, commitment));
            // selectedItemForCommit is left set so the RefreshCommitmentsEvent handler can redraw
            // its row and then clear it.
            updateCommitments();
        }
    }

    /**
     * On success only the row of the unregistered slot is redrawn and counters are refreshed. On
     * failure the snackbar goes on the parent's view when there is a parent, and the calendar item
     * is fetched again.
     */
    @Subscribe
    public void onCommitmentDeleted(final DeleteTimeslotCommitmentResponseEvent deleteTimeslotCommitmentResponseEvent) {
        if (deleteTimeslotCommitmentResponseEvent.getRetrofitError() == null) {
            int positionToRefresh = timeSlotAdapter.getNotificationPosition(deletedTimeslotResource);
            timeSlotAdapter.notifyItemChanged(positionToRefresh);
            BusProvider.getInstance().post(new UpdateRegistrationsInfobarEvent());
            updateCommitments();

        } else {
            final View errorView;
            if (getParentFragment() != null) {
                errorView = getParentFragment().getView();
            } else {
                errorView = coordinatorView;
            }
            // Posting to the view's queue defers the snackbar until the view has processed its
            // pending work rather than creating it inside the bus callback.
            errorView.post(new Runnable() {
                @Override
                public void run() {
                    ErrorSnackbar.create(errorView, deleteTimeslotCommitmentResponseEvent.getRetrofitError());
                }
            });
            // Requests the calendar item again so the displayed commitments can be replaced by the
            // server's data after the failed delete.
            BusProvider.getInstance().post(new RetrieveSingleCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
        }
    }

    /**
     * Posts a commitments update keyed by the calendar item's own id.
     */
    private void updateCommitments() {
        BusProvider.getInstance().post(new UpdateCommitmentsEvent(calendaritemEvent.getCalendarItemEvent().self().getId()));
    }

    private void refreshCalendarOnNotification() {
        BusProvider.getInstance().post(new CalendarRefreshEvent(calendaritemEvent.getCalendarItemEvent().self().getId()));
    }

    /**
     * Handles RefreshCommitmentsEvent despite the method name. It redraws the rows of the moved
     * slot, the slot just committed and the event's resource when that is a timeslot, then clears
     * the first two so later refreshes do not touch them.
     */
    @Subscribe
    public void SaveResourceCommitmentResponseEvent(RefreshCommitmentsEvent responseEvent) {

        if (movedResource != null) {
            int positionToRefresh = timeSlotAdapter.getNotificationPosition(movedResource);
            timeSlotAdapter.notifyItemChanged(positionToRefresh);
            movedResource = null;
        }

        if (selectedItemForCommit != null) {
            int positionToRefresh = timeSlotAdapter.getNotificationPosition(selectedItemForCommit);
            timeSlotAdapter.notifyItemChanged(positionToRefresh);
            selectedItemForCommit = null;
        }

        // The instanceof test already excludes null; any resource type other than a timeslot is
        // skipped.
        if (responseEvent.getCalendarItemResourcePrimer() != null && responseEvent.getCalendarItemResourcePrimer() instanceof RCalendarItemTimeslotResource) {
            int positionToRefresh = timeSlotAdapter.getNotificationPosition((RCalendarItemTimeslotResource) responseEvent.getCalendarItemResourcePrimer());
            timeSlotAdapter.notifyItemChanged(positionToRefresh);
        }

        updateCommitments();
    }

    @Override
    protected void initProgressBar(ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the calendar item's date list by merging touching slots into ranges, one
     * ScheduleDate per day. Example: 09:00-09:15, 09:15-09:30 and 10:00-10:15 on one day give one
     * date with ranges 09:00-09:30 and 10:00-10:15. It depends on timeSlotList being sorted by
     * start time.
     */
    private void updateDateList(RCalendarItemTimeslotResource slotResource) {
        // bouw de datelist opnieuw op uit de aaneengesloten timeslots
        List<ScheduleDate> dates = new ArrayList<ScheduleDate>();
        ScheduleTimeRange timeRange = null;
        ScheduleDate scheduleDate = null;
        RCalendarItemTimeslotResource previousTimeslotResource = null;
        for (RCalendarItemTimeslotResource slot : timeSlotList) {
            if (previousTimeslotResource != null) {
                // A later calendar day closes the open range at the previous slot's end and starts
                // a new date with a one-range list.
                if (Days.daysBetween(previousTimeslotResource.getStartTime().withTimeAtStartOfDay(),
                        slot.getStartTime().withTimeAtStartOfDay()).getDays() > 0) {
                    timeRange.setUntil(previousTimeslotResource.getEndTime());
                    timeRange = new ScheduleTimeRange(slot.getStartTime(), slot.getEndTime());
                    List<ScheduleTimeRange> timeRangeList = new ArrayList<ScheduleTimeRange>();
                    timeRangeList.add(timeRange);
                    scheduleDate = new ScheduleDate(slot.getStartTime(), timeRangeList);
                    dates.add(scheduleDate);
                } else {
                    // Within a day, a gap of more than zero minutes starts a new range on the same
                    // date; back-to-back slots only extend the current range's end.
                    if (Minutes.minutesBetween(previousTimeslotResource.getEndTime(), slot.getStartTime()).getMinutes() > 0) {
                        timeRange.setUntil(previousTimeslotResource.getEndTime());
                        timeRange = new ScheduleTimeRange(slot.getStartTime(), slot.getEndTime());
                        scheduleDate.addScheduleRange(timeRange);
                    } else {
                        timeRange.setUntil(slot.getEndTime());
                    }
                }
            } else {
                // Eerste entry
                timeRange = new ScheduleTimeRange(slot.getStartTime(), slot.getEndTime());
                List<ScheduleTimeRange> timeRangeList = new ArrayList<ScheduleTimeRange>();
                timeRangeList.add(timeRange);
                scheduleDate = new ScheduleDate(slot.getStartTime(), timeRangeList);
                dates.add(scheduleDate);
            }
            previousTimeslotResource = slot;
        }
        // Changes the event's list in place rather than replacing it, so other code holding that
        // list sees the new dates.
        calendaritemEvent.getDateList().clear();
        calendaritemEvent.getDateList().addAll(dates);
    }


    /**
     * Handles save responses only on success, by refreshing the registrations bar; errors are not
     * shown here.
     */
    @Subscribe
    public void SaveTimeSlotResponseEvent(SaveTimeSlotResponseEvent responseEvent) {
        if (responseEvent.getRetrofitError() == null) {
            BusProvider.getInstance().post(new UpdateRegistrationsInfobarEvent());
        }

    }

    @Override
    protected void createInfoBar(InfoBar infoBar) {
        infoBar.setVisibility(View.GONE);
    }

    /**
     * Next is enabled exactly when the day has at least one slot, and the return value reports the
     * same condition.
     */
    @Override
    protected boolean validateForm() {

        if (timeSlotList == null || timeSlotList.isEmpty()) {
            setNextButtonEnabled(false);
            return false;
        } else {
            setNextButtonEnabled(true);
            return true;
        }
    }

    /**
     * Does nothing without an attached listener, because the response handler reports through it.
     * The next button is disabled while the item is being posted.
     */
    @Override
    protected void onNext() {
        if (mListener != null) {
            setNextButtonEnabled(false);
            // The raw cast lets the timeslot list be stored where a list of a different element
            // type is expected.
            getCalendarItemPrimer().setResources((List) timeSlotList);

            // verstuur het agenda-item
            BusProvider.getInstance().post(new PostcalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
        }
    }

    /**
     * Repeats the visibility announcement on resume, since a page that is already visible gets no
     * new setUserVisibleHint call then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            BusProvider.getInstance().post(new FragmentVisibleEvent(timeSlotsRecycler));
        }
    }

    /**
     * On success the listener receives the server's event and the account is refreshed; the action
     * button is re-enabled whether the post succeeded or failed.
     */
    @Subscribe
    public void onCalendarItemPosted(PostCalendarItemResponseEvent responseEvent) {
        if (responseEvent.getRetrofitError() == null) {
            // mListener is used without a null check; a response arriving after detachListener
            // would fail here.
            mListener.onSendAgendaItem(responseEvent.getCalendarEvent());
            BusProvider.getInstance().post(new RefreshAccountEvent());
        } else {
            ErrorSnackbar.create(coordinatorView, responseEvent.getRetrofitError());
        }
        setActionButtonEnabled(true);
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * Writes every key the restore branch of onCreate reads, including null values, so a recreated
     * fragment keeps its pending selection, move and delete state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(CALENDAR_ITEM_ID, calendarItemId);
        outState.putSerializable(CURRENT_DAY, currentDay);
        outState.putSerializable(MOVED_RESOURCE, movedResource);
        outState.putSerializable(DELETED_RESOURCE, deletedTimeslotResource);
        outState.putSerializable(SELECTED_COMMITMENT, selectedItemForCommit);
        outState.putBoolean(SINGLE_DAY, singleDay);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_timeslots;
    }

    /**
     * The router must implement OnFragmentInteractionListener, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void setListener(BaseActivityRouter router) {
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Exposes the recycler as the scrolling view, the same view posted in FragmentVisibleEvent.
     */
    public View getScrollingView() {
        return timeSlotsRecycler;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
