/*
 * Builds and edits the list of fixed-length timeslots for a calendar item in a creation wizard,
 * then submits the item. onCreate splits each date's time ranges into slots of gpLength minutes.
 * The adapter callbacks in onCreateParroView add a neighbouring slot or remove one. Each such edit
 * rebuilds the event's date list from the slots through updateDateList and refreshes the info bar.
 * The slot list is the one returned by the event's getSlotList and is handed to the adapter, so
 * edits here change the event's slots in place; onNext posts the item on the Otto bus and
 * onCalendarItemPosted handles the response.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.TimeSlotAdapter;
import nl.brabezo.geon.parrocomlib.adapter.TimeSlotBaseAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.ScheduleDate;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;

/**
 * Fragment to choose the timeslots. This Fragment is part of the wizard to create a calendar item.
 */
public class WizardTimeSlotsFragment extends CalendarV3BaseFragment {
    /**
     * Set by setListener and cleared by detachListener; onNext does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Same list object as calendaritemEvent.getSlotList(); every add re-sorts it by start time,
     * which updateDateList depends on.
     */
    private List<RCalendarItemTimeslotResource> timeSlotList;
    private ParroRecyclerView timeSlotsRecycler;
    private TimeSlotAdapter<RCalendarItemTimeslotResource> timeSlotAdapter;
    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;

    public static WizardTimeSlotsFragment newInstance(final BaseActivityRouter activityRouter) {
        final WizardTimeSlotsFragment wizardTimeSlotsFragment = new WizardTimeSlotsFragment();
        wizardTimeSlotsFragment.setActivityRouter(activityRouter);
        return wizardTimeSlotsFragment;
    }

    /**
     * The event is put in the bundle under the key CALENDAR_ITEM and the bundle is passed along
     * with the router.
     */
    public static WizardTimeSlotsFragment newInstance(final BaseActivityRouter activityRouter,
                                                      final PCalendarItemEvent event) {
        final WizardTimeSlotsFragment wizardTimeSlotsFragment = new WizardTimeSlotsFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("CALENDAR_ITEM", event);

        wizardTimeSlotsFragment.setActivityRouter(activityRouter, bundle);
        return wizardTimeSlotsFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the event's own slot list rather than a copy, so the clear and addAll below
        // rewrite the event's slots.
        timeSlotList = calendaritemEvent.getSlotList();

        // Slots are regenerated only on a fresh start; on recreation the list is kept as the event
        // returns it, since onSaveInstanceState adds no state of its own.
        if (savedInstanceState == null) {
            List<RCalendarItemTimeslotResource> newTimeSlotList = new ArrayList<>();

            for (ScheduleDate date : calendaritemEvent.getDateList()) {
                for (ScheduleTimeRange range : date.getTimeRangeList()) {
                    RCalendarItemTimeslotResource tSR = new RCalendarItemTimeslotResource();
                    tSR.setStartTime(range.getFrom());
                    // The first slot of a range is added even when the range is shorter than
                    // gpLength.
                    tSR.setEndTime(range.getFrom().plusMinutes(calendaritemEvent.getGpLength()));
                    newTimeSlotList.add(tSR);
                    // Integer division drops any remainder: 09:00 to 09:50 with gpLength 15 gives
                    // 50 / 15 = 3, so slots start at 09:00, 09:15 and 09:30 and the last 5 minutes
                    // are left out. A gpLength of zero would throw ArithmeticException here.
                    int numberOfTimeSlots = Minutes.minutesBetween(range.getFrom(), range.getUntil()).getMinutes() / calendaritemEvent.getGpLength();
                    // Starts at 1 because slot 0 was added above; for 09:00 to 10:00 with gpLength
                    // 15 this adds 09:15, 09:30 and 09:45.
                    for (int i = 1; i < numberOfTimeSlots ; i++) {
                        RCalendarItemTimeslotResource rCalendarItemTimeslotResource = new RCalendarItemTimeslotResource();
                        DateTime startTime = range.getFrom().plusMinutes(i * calendaritemEvent.getGpLength());
                        DateTime endTime = startTime.plusMinutes(calendaritemEvent.getGpLength());
                        rCalendarItemTimeslotResource.setStartTime(startTime);
                        rCalendarItemTimeslotResource.setEndTime(endTime);
                        newTimeSlotList.add(rCalendarItemTimeslotResource);
                    }
                }
            }

            // Carries each old coffee-break flag over to every new slot with the same start time;
            // new slots without a match keep whatever flag a fresh RCalendarItemTimeslotResource
            // has.
            for (RCalendarItemTimeslotResource timeSlot : timeSlotList) {
                for (RCalendarItemTimeslotResource newSlot : newTimeSlotList) {
                    if (newSlot.getStartTime().equals(timeSlot.getStartTime())) {
                        newSlot.setCoffeeBreak(timeSlot.isCoffeeBreak());
                    }
                }
            }
            // Replaces the contents in place so the event sees the regenerated slots through the
            // same list object.
            timeSlotList.clear();
            timeSlotList.addAll(newTimeSlotList);
        }
    }

    @Override
    protected void onCreateParroView(View parent, Bundle savedInstanceState) {
        super.onCreateParroView(parent, savedInstanceState);
        timeSlotsRecycler = (ParroRecyclerView) parent.findViewById(R.id.time_slots_recycler);

        // The callbacks edit timeSlotList directly, then rebuild the date list and the info bar.
        timeSlotAdapter = new TimeSlotAdapter<RCalendarItemTimeslotResource>(getContext(), timeSlotList) {

            @Override
            protected boolean onAddTimeSlot(RCalendarItemTimeslotResource rCalendarItemTimeslotResource, TimeSlotBaseAdapter.AddTimeDirection direction) {
                RCalendarItemTimeslotResource newTimeSlot = new RCalendarItemTimeslotResource();
                boolean wasAdded = false;
                // UP is allowed only when at least gpLength minutes lie between midnight and the
                // slot's start, so the new slot stays on the same day: with gpLength 15, a slot at
                // 00:10 gives 10 < 15 and nothing is added, while one at 00:15 gets a 00:00 slot
                // before it.
                if (direction == TimeSlotBaseAdapter.AddTimeDirection.UP && Minutes.minutesBetween(rCalendarItemTimeslotResource.getStartTime().withTimeAtStartOfDay(), rCalendarItemTimeslotResource.getStartTime()).getMinutes() >= calendaritemEvent.getGpLength()) {
                    newTimeSlot.setStartTime(rCalendarItemTimeslotResource.getStartTime().minusMinutes(calendaritemEvent.getGpLength()));
                    newTimeSlot.setEndTime(rCalendarItemTimeslotResource.getEndTime().minusMinutes(calendaritemEvent.getGpLength()));
                    wasAdded = true;
                } else if (direction == TimeSlotBaseAdapter.AddTimeDirection.DOWN && rCalendarItemTimeslotResource.getEndTime().isBefore(rCalendarItemTimeslotResource.getStartTime().plusDays(1).withTimeAtStartOfDay())) {
                    // DOWN is allowed only when the slot ends before the next midnight, so a slot
                    // ending at 00:00 of the following day is refused; the new slot is the given
                    // one shifted by gpLength.
                    newTimeSlot.setStartTime(rCalendarItemTimeslotResource.getStartTime().plusMinutes(calendaritemEvent.getGpLength()));
                    newTimeSlot.setEndTime(rCalendarItemTimeslotResource.getEndTime().plusMinutes(calendaritemEvent.getGpLength()));
                    wasAdded = true;
                }

                // Only a shifted copy of the given slot is added; its coffee-break flag is not set
                // here.
                if (wasAdded) {
                    timeSlotList.add(newTimeSlot);
                    // Sorting by start time keeps the list chronological, which updateDateList
                    // needs to group slots into days and ranges.
                    Collections.sort(timeSlotList, new Comparator<RCalendarItemTimeslotResource>() {
                        @Override
                        public int compare(RCalendarItemTimeslotResource lhs, RCalendarItemTimeslotResource rhs) {
                            return lhs.getStartTime().compareTo(rhs.getStartTime());
                        }
                    });

                    updateDateList(rCalendarItemTimeslotResource);
                    updateInfoBar(infoBar);
                }

                // False when the direction check failed, in which case the list is unchanged.
                return wasAdded;
            }

            @Override
            protected void scrollToPosition(int position) {
                // scroll so the new item is in view
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() - 1 < position) {
                    // Scrolls only when the position lies past the last completely visible item
                    // minus one; positions already on screen cause no scroll.
                    linearLayoutManager.smoothScrollToPosition(timeSlotsRecycler, null, position);
                }
            }

            @Override
            protected boolean onRemovedTimeSlot(RCalendarItemTimeslotResource rCalendarItemTimeslotResource) {
                // Removes by equals; the date list and info bar are rebuilt whether or not the
                // slot was found.
                boolean wasRemoved = timeSlotList.remove(rCalendarItemTimeslotResource);
                updateDateList(rCalendarItemTimeslotResource);
                updateInfoBar(infoBar);
                return wasRemoved;
            }

            @Override
            protected void onCoffeebreakChanged(RCalendarItemTimeslotResource rCalendarItemTimeslotResource, View parent) {
                // Only the counts change, since coffee-break slots are left out of the count in
                // updateInfoBar.
                updateInfoBar(infoBar);
            }
        };

        // orientation 1 = vertical
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext(), 1, false);
        timeSlotsRecycler.setLayoutManager(linearLayoutManager);

        View emptyView = parent.findViewById(R.id.empty_placeholder);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        timeSlotsRecycler.addItemDecoration(dividerItemDecoration);
        timeSlotsRecycler.setReplacementView(emptyView);
        timeSlotsRecycler.setAdapter(timeSlotAdapter);
        // Sets the initial text and icon and, through validateForm, the next button state before
        // any edit.
        updateInfoBar(infoBar);
    }

    /**
     * Rebuilds the event's date list from the sorted slots. A new ScheduleDate starts whenever the
     * calendar day changes, and a new ScheduleTimeRange starts within a day whenever a slot begins
     * after the previous one ended. For slots 09:00-09:15, 09:15-09:30, 10:00-10:15 and next-day
     * 09:00-09:15, the result is day one with ranges 09:00-09:30 and 10:00-10:15, and day two with
     * 09:00-09:15.
     */
    private void updateDateList(RCalendarItemTimeslotResource rCalendarItemTimeslotResource) {
        List<ScheduleDate> dateList = new ArrayList<>();
        RCalendarItemTimeslotResource previous = null;
        ScheduleTimeRange range = null;
        ScheduleDate date = null;
        for (RCalendarItemTimeslotResource currentItem : timeSlotList) {
            // first create the range, date parts if previous == null
            if (previous == null) {
                // The first slot opens both the first date and its first range.
                range = new ScheduleTimeRange(currentItem.getStartTime(), currentItem.getEndTime());
                List<ScheduleTimeRange> tmpList = new ArrayList<>();
                tmpList.add(range);
                date = new ScheduleDate(currentItem.getStartTime(), tmpList);
                dateList.add(date);
            } else {
                // a later day starts a new date
                int daysBetween = Days.daysBetween(previous.getStartTime().withTimeAtStartOfDay(), currentItem.getStartTime().withTimeAtStartOfDay()).getDays();
                // Before a new date is opened, the open range is closed at the previous slot's
                // end.
                if (daysBetween > 0) {
                    range.setUntil(previous.getEndTime());
                    range = new ScheduleTimeRange(currentItem.getStartTime(), currentItem.getEndTime());
                    List<ScheduleTimeRange> tmpList = new ArrayList<>();
                    tmpList.add(range);
                    date = new ScheduleDate(currentItem.getStartTime(), tmpList);
                    dateList.add(date);
                } else {
                    // a gap on the same day starts a new range
                    int minBetween = Minutes.minutesBetween(previous.getEndTime(), currentItem.getStartTime()).getMinutes();
                    // Touching slots (minBetween 0) and overlapping ones (negative) extend the
                    // current range; only a real gap splits it.
                    if (minBetween > 0) {
                        range.setUntil(previous.getEndTime());
                        range = new ScheduleTimeRange(currentItem.getStartTime(), currentItem.getEndTime());
                        date.addScheduleRange(range);
                    } else {
                        //no?  then just update the old current range
                        range.setUntil(currentItem.getEndTime());
                    }
                }
            }
            previous = currentItem;
        }
        // An empty timeSlotList leaves the event with an empty date list.
        calendaritemEvent.getDateList().clear();
        calendaritemEvent.getDateList().addAll(dateList);
    }


    /**
     * Counts the slots that are not coffee breaks and compares them with the number of recipients
     * minus one, showing both in the info bar. For example, 4 recipients and 3 working slots give
     * amountNeeded 3, so the check passes and the secondary color is used; with 2 working slots
     * the primary color is used.
     */
    private void updateInfoBar(InfoBar infoBar) {
        Integer timeSlots = 0;
        for (RCalendarItemTimeslotResource timeslot : timeSlotList) {
            if (!timeslot.isCoffeeBreak()) {
                timeSlots++;
            }
        }
        // With no recipients this is -1, so the check below passes even with no slots.
        int amountNeeded = calendaritemEvent.getCalendarItemEvent().getRecipients().size() - 1;

        infoBar.setCloseVisible(false);
        // Each part is a quantity string chosen by its own count, and the two are joined with a
        // space.
        infoBar.setText(Constants.getQuantityString(R.plurals.gp_children, amountNeeded, amountNeeded) + " " + Constants.getQuantityString(R.plurals.gp_timeslots, timeSlots, timeSlots));

        if (timeSlots >= amountNeeded) {
            infoBar.setIconColor(R.color.parro_secundary);
            infoBar.setInfoIcon("\ue634");
        } else {
            infoBar.setIconColor(R.color.parro_primary);
            infoBar.setInfoIcon("\ue67a");
        }
        // Every info bar refresh also re-evaluates the next button, so each slot edit updates its
        // state.
        validateForm();
    }

    @Override
    protected void createInfoBar(InfoBar infoBar) {
        infoBar.setVisibility(View.VISIBLE);

        // View.setElevation exists only from API 21, so older versions skip the 2 dp elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoBar.setElevation(Utils.convertDpToPixel(getActivity(), 2));
        }
    }

    @Override
    protected boolean validateForm() {
        // A null or empty list disables the next button; any slot, a coffee break included,
        // enables it.
        if (timeSlotList == null || timeSlotList.isEmpty()) {
            setNextButtonEnabled(false);
            return false;
        }
        setNextButtonEnabled(true);
        return true;
    }

    @Override
    protected void onNext() {
        // Without an attached listener the press is ignored.
        if (mListener != null) {
            // The next button is disabled before posting; onCalendarItemPosted re-enables the
            // action button when a response event arrives.
            setNextButtonEnabled(false);
            // The raw List cast passes the timeslot list without generic type checking.
            getCalendarItemPrimer().setResources((List) timeSlotList);
            BusProvider.getInstance().post(new PostcalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Otto calls this for each PostCalendarItemResponseEvent posted on the bus. A null Retrofit
     * error means success: the listener gets the response's calendar event and an account refresh
     * is posted; otherwise the error is shown in a snackbar. The action button is re-enabled in
     * both cases.
     */
    @Subscribe
    public void onCalendarItemPosted(PostCalendarItemResponseEvent event) {
        if (event.getRetrofitError() == null) {
            mListener.onSendAgendaItem(event.getCalendarEvent());
            BusProvider.getInstance().post(new RefreshAccountEvent());
        } else {
            ErrorSnackbar.create(coordinatorView, event.getRetrofitError());
        }
        setActionButtonEnabled(true);
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * Saves nothing of its own beyond what the superclass stores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_timeslots;
    }

    @Override
    protected void setListener(BaseActivityRouter listener) {
        // The router must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) listener;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // The action button is shown on this wizard step whatever the form state.
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getNavigationButtonText() {
        return R.string.wizard_hint_button_concept;
    }

    /**
     * Receives the posted calendar item after a response without error.
     */
    public interface OnFragmentInteractionListener {
        void onSendAgendaItem(RCalendarItemEvent calendarItemEvent);
    }
}
