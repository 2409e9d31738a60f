/*
 * Shows and edits the timeslots of one retained calendar item, grouping the slots by calendar day
 * into a tabbed ViewPager with one GPV3DetailTimeSlotsFragment per day. Requests such as adding or
 * deleting slots, saving a moved commitment, posting the item or reloading it are posted on the
 * Otto bus, and the matching @Subscribe response handlers update timeSlotList, write it back into
 * the calendar item and rebuild the pager. State shared with other screens lives in the
 * CalendarRepo singleton: the retained calendar item event keyed by id and a replacing-slot flag
 * that marks a child move in progress. An info bar shows either that move or a count of free slots
 * against children still without a slot. The container action button cancels a live item after
 * confirmation or archives an already cancelled one.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GroupChildGuardianAdapter;
import nl.brabezo.geon.parrocomlib.adapter.SchedulerDateAdapter;
import nl.brabezo.geon.parrocomlib.adapter.SmartFragmentStatePagerAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AddDateEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.FragmentVisibleEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LastTimeslotDeletedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MoveChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MoveCompleteEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostTimeSlotsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostTimeSlotsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshCommitmentsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SelectUncommitedChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ShowDateDialogEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ShowRemoveDateDialogEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRegistrationsInfobarEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.ScheduleDate;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupChildRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

public class GPV3DetailFragment extends CalendarV3BaseFragment {

    /**
     * Both defaults are computed once, when the class is initialised, so "seven days ahead" is
     * measured from that moment and not from each fragment's creation; they are only used through
     * getNextWeekDay, which moves them off a weekend.
     */
    private static DateTime defaultScheduleStartTime = DateTime.now().plusDays(7).withTime(LocalTime.parse("15:00"));
    private static DateTime defaultScheduleEndTime = DateTime.now().plusDays(7).withTime(LocalTime.parse("17:00"));

    /**
     * Bundle key used both in the factory arguments and in the saved instance state, so onCreate
     * can read the id from either source.
     */
    private static final String CALENDAR_ITEM_ID = "calendar_item_id";
    private static final String TIMESLOT_LIST = "timeSlotList";
    private static final String MOVED_RESOURCE = "moved_resource_detail";
    private static final String MOVED_COMMITMENT = "moved_commitment_detail";
    private static final String SELECTED_TAB_POSITION = "selected_tab_position";

    /**
     * Pager holding one per-day timeslot fragment; tabLayout is bound to it as a row of dots.
     */
    private ViewPager mImageViewPager;

    private OnFragmentInteractionListener mListener;
    private Long calendarItemId;
    private TabLayout tabLayout;

    private SmartFragmentStatePagerAdapter pagerAdapter;
    private SchedulerDateAdapter schedulerDateAdapter;
    private GroupChildGuardianAdapter<RGroupPrimer> groupChildGuardianAdapter;
    private RecyclerView datePartRecycler;
    private LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    /**
     * Seeded in onCreate with one default ScheduleDate built by createNewItem.
     */
    private List<ScheduleDate> scheduleDateList;

    /**
     * Sorted by start time in createDatePartTabData; the response handlers add and remove slots
     * here and then write it back into the calendar item's resources.
     */
    private List<RCalendarItemTimeslotResource> timeSlotList;
    /**
     * The commitment and slot of a child being moved; both are set by moveChild and kept across
     * recreation through the saved state.
     */
    private RCalendarItemTimeslotResourceCommitment movedCommitment;
    private RCalendarItemTimeslotResource movedResource;

    private boolean allSelected = true;
    private boolean addingMember = false;

    /**
     * Distinct start-of-day instants of all slots, in ascending order because the slots are sorted
     * before they are inserted and a LinkedHashSet keeps insertion order; its size is the page
     * count.
     */
    private Set<DateTime> dateTimeSet = new LinkedHashSet<>();
    /**
     * Page index to day, filled from dateTimeSet in the same order, so index 0 is the earliest
     * day.
     */
    private Map<Integer, DateTime> dateTimeMap = new HashMap<>();
    /**
     * Index of the page whose day matches the item's sort date, or 0 when no day matches.
     */
    private int initPagerPosition = 0;

    private TextView tabHeader;

    public GPV3DetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GPV3DetailFragment.
     */

    public static GPV3DetailFragment newInstance(BaseActivityRouter router) {
        GPV3DetailFragment fragment = new GPV3DetailFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * Stores the item id in the arguments; onCreate reads it on a fresh start to look up the
     * retained calendar item in CalendarRepo.
     */
    public static GPV3DetailFragment newInstance(BaseActivityRouter router, Long calendarItemID) {
        GPV3DetailFragment fragment = new GPV3DetailFragment();
        Bundle args = new Bundle();
        args.putLong(CALENDAR_ITEM_ID, calendarItemID);
        fragment.setActivityRouter(router, args);
        return fragment;
    }


    /**
     * Moves a Saturday or Sunday forward to the next Monday and returns any other day unchanged,
     * keeping the time of day.
     */
    private DateTime getNextWeekDay(DateTime input) {
        if (input.getDayOfWeek() == DateTimeConstants.SATURDAY || input.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            // Joda numbers days from Monday 1 to Sunday 7, so Saturday (6) gets 2 days and Sunday
            // (7) gets 1 day, both landing on Monday (8).
            return input.plusDays(8 - input.getDayOfWeek());
        }
        return input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start clears any move flag left in the shared repo; after recreation the move
        // state, tab position and id come back from the saved bundle instead.
        if (savedInstanceState == null) {
            CalendarRepo.getInstance().setReplacingSlot(false);
            calendarItemId = getArguments().getLong(CALENDAR_ITEM_ID);
        } else {
            if (savedInstanceState.containsKey(MOVED_RESOURCE)) {
                movedResource = (RCalendarItemTimeslotResource) savedInstanceState.getSerializable(MOVED_RESOURCE);
            }
            if (savedInstanceState.containsKey(MOVED_COMMITMENT)) {
                movedCommitment = (RCalendarItemTimeslotResourceCommitment) savedInstanceState.getSerializable(MOVED_COMMITMENT);
            }
            selectedTabPosition = savedInstanceState.getInt(SELECTED_TAB_POSITION);
            calendarItemId = savedInstanceState.getLong(CALENDAR_ITEM_ID);
        }

        // The item is taken from the repo's retained copy rather than the bundle, so the repo must
        // already hold an entry for this id.
        calendaritemEvent = CalendarRepo.getInstance().getRetainedCalendarItemEvent(calendarItemId);
        scheduleDateList = new ArrayList<>();
        // The list is created empty first, so createNewItem takes its default branch.
        scheduleDateList.add(createNewItem());
        // Must run here, before the view is built, because onCreateParroView reads dateTimeSet,
        // dateTimeMap and initPagerPosition.
        createDatePartTabData();
    }

    /**
     * Sorts the slots by start, collects their distinct days and numbers them as pager pages. For
     * example, slots on Monday 09:00, Monday 09:15 and Wednesday 10:00 give days {Monday,
     * Wednesday}, map 0 to Monday and 1 to Wednesday, and with a sort date on Wednesday
     * initPagerPosition becomes 1.
     */
    protected void createDatePartTabData() {
        timeSlotList = calendaritemEvent.getSlotList();
        // Sorting in place also fixes the order used by showAddDate, which takes the last element
        // as the latest slot.
        Collections.sort(timeSlotList, new Comparator<RCalendarItemTimeslotResource>() {
            @Override
            public int compare(RCalendarItemTimeslotResource lhs, RCalendarItemTimeslotResource rhs) {
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });
        // Cleared before refilling so that days left without slots after a delete disappear from
        // the pager.
        dateTimeSet.clear();
        for (RCalendarItemTimeslotResource rCalendarItemTimeslotResource : timeSlotList) {
            dateTimeSet.add(rCalendarItemTimeslotResource.getStartTime().withTimeAtStartOfDay());
        }
        initPagerPosition = 0;
        int i = 0;
        for (DateTime currentItem : dateTimeSet) {
            dateTimeMap.put(i, currentItem);
            // Both sides are reduced to start of day, so only the date decides which page opens
            // first.
            if (currentItem.isEqual(calendaritemEvent.getCalendarItemEvent().getSortDate().withTimeAtStartOfDay())) {
                initPagerPosition = i;
            }
            i++;
        }
    }

    /**
     * Builds the next ScheduleDate: with an empty list it is the default date seven days ahead
     * with one 15:00 to 17:00 range; otherwise it is the next weekday after the last entry, with
     * copies of that entry's time ranges.
     */
    private ScheduleDate createNewItem() {
        DateTime nextDate = getNextWeekDay(defaultScheduleStartTime);
        List<ScheduleTimeRange> scheduleTimeRangeList = new ArrayList<>();
        if (!scheduleDateList.isEmpty()) {
            // For example, a last entry on Friday gives Saturday here, which getNextWeekDay moves
            // to Monday.
            nextDate = getNextWeekDay(scheduleDateList.get(scheduleDateList.size() - 1).getScheduleDate().plusDays(1));
            List<ScheduleTimeRange> timeRangeList = scheduleDateList.get(scheduleDateList.size() - 1).getTimeRangeList();
            for (ScheduleTimeRange scheduleTimeRange : timeRangeList) {
                // New range objects are created so that editing the new date's ranges leaves the
                // previous date's ranges unchanged.
                scheduleTimeRangeList.add(new ScheduleTimeRange(scheduleTimeRange.getFrom(), scheduleTimeRange.getUntil()));
            }
        } else {
            scheduleTimeRangeList.add(new ScheduleTimeRange(
                    getNextWeekDay(defaultScheduleStartTime),
                    getNextWeekDay(defaultScheduleEndTime)));
        }
        return new ScheduleDate(nextDate, scheduleTimeRangeList);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_detail_timeslots;
    }

    /**
     * Binds the views, builds the per-day pager and sets the tab header to the restored page, or
     * to the sort-date page when no valid position was restored.
     */
    @Override
    protected void onCreateParroView(View v, Bundle savedInstanceState) {
        super.onCreateParroView(v, savedInstanceState);
        View maskDetails = v.findViewById(R.id.mask);
        // The mask covers the slot details while the item is cancelled.
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            maskDetails.setVisibility(View.VISIBLE);
        } else {
            maskDetails.setVisibility(View.GONE);
        }
        tabHeader = (TextView) v.findViewById(R.id.tab_header);

        mImageViewPager = (ViewPager) v.findViewById(R.id.pager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabDots);

        // A single day needs no tab dots.
        if (dateTimeSet.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // With the second argument true the tabs are rebuilt from the adapter whenever it changes,
        // which refreshTimeSlotViewPager relies on when it swaps adapters.
        tabLayout.setupWithViewPager(mImageViewPager, true);
        // Both listeners are only created here; onResume attaches them and onPause detaches them.
        // This one records the page the user chose so it survives rebuilds and recreation.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabPosition = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
        // Keeps the header text on the date of the selected tab, using the date format string from
        // resources.
        changeHeaderListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabHeader.setText(dateTimeMap.get(tab.getPosition()).toString(Constants.getString(R.string.scheduler_timeslot_date)));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
        // The page count is the number of distinct days; each page shows the slots of
        // dateTimeMap's day, and the last flag tells the page whether it is the only day.
        pagerAdapter = new SmartFragmentStatePagerAdapter(getChildFragmentManager(), dateTimeSet.size()) {
            @Override
            public Fragment getItem(int pos) {
                return GPV3DetailTimeSlotsFragment.newInstance(
                        getActivityRouter(),
                        calendaritemEvent,
                        dateTimeMap.get(pos),
                        dateTimeSet.size() == 1);

            }
        };
        mImageViewPager.setAdapter(pagerAdapter);
        // A restored position is used only while it still fits the current day count; otherwise
        // the page of the item's sort date is chosen and recorded.
        if (selectedTabPosition > -1 && selectedTabPosition < dateTimeMap.size()) {
            tabHeader.setText(dateTimeMap.get(selectedTabPosition).toString(Constants.getString(R.string.scheduler_timeslot_date)));
        } else {
            selectedTabPosition = initPagerPosition;
            tabHeader.setText(dateTimeMap.get(selectedTabPosition).toString(Constants.getString(R.string.scheduler_timeslot_date)));
        }
        pagerAdapter.notifyDataSetChanged();

        updateInfoBar(infoBar);
    }


    /**
     * Lets pull-to-refresh follow the scrolling view of whichever child page became visible.
     */
    @Subscribe
    public void onOtherChildFragmentVisible(FragmentVisibleEvent event) {
        pullToRefreshView.setDeepRefreshView(event.getScrollingView());
    }

    /**
     * Expands each chosen time range into consecutive slots of getGpLength() minutes, drops those
     * that clash with existing slots and posts the rest for saving; the result arrives in
     * onPostTimeSlotsResponse.
     */
    @Subscribe
    public void onAddDateEvent(AddDateEvent addDateEvent) {
        List<RCalendarItemTimeslotResource> timeslotResources = new ArrayList<>();
        for (ScheduleDate scheduleDate : addDateEvent.getAddedDatesList()) {
            for (ScheduleTimeRange scheduleTimeRange : scheduleDate.getTimeRangeList()) {
                RCalendarItemTimeslotResource mainCalendarItemTimeslotResource = new RCalendarItemTimeslotResource();
                mainCalendarItemTimeslotResource.setStartTime(scheduleTimeRange.getFrom());
                mainCalendarItemTimeslotResource.setEndTime(scheduleTimeRange.getFrom().plusMinutes(calendaritemEvent.getGpLength()));
                timeslotResources.add(mainCalendarItemTimeslotResource);
                // The count is the whole number of slots that fit, by integer division. For 15:00
                // to 17:00 with length 15, 120 / 15 = 8, so i runs 1 to 7 and together with the
                // first slot gives 15:00, 15:15 up to 16:45. A range shorter than one length still
                // yields the first slot only, ending after the range's end. A length of 0 throws
                // ArithmeticException here.
                for (int i = 1; i < Minutes.minutesBetween(scheduleTimeRange.getFrom(), scheduleTimeRange.getUntil()).getMinutes() / calendaritemEvent.getGpLength(); i++) {
                    RCalendarItemTimeslotResource copyCalendarItemTimeslotResource = new RCalendarItemTimeslotResource();
                    DateTime newStart = scheduleTimeRange.getFrom().plusMinutes(calendaritemEvent.getGpLength() * i);
                    DateTime newEnd = newStart.plusMinutes(calendaritemEvent.getGpLength());
                    copyCalendarItemTimeslotResource.setStartTime(newStart);
                    copyCalendarItemTimeslotResource.setEndTime(newEnd);
                    timeslotResources.add(copyCalendarItemTimeslotResource);
                }
            }
        }
        // A new slot clashes with an existing one if it has the same start, or if its start or end
        // lies strictly inside the existing slot. Comparisons are strict, so a slot starting at
        // 15:15 beside an existing 15:00 to 15:15 slot is kept.
        List<RCalendarItemTimeslotResource> skippedTimeslots = new ArrayList<>();
        for (RCalendarItemTimeslotResource addResource : timeslotResources) {
            for (RCalendarItemTimeslotResource existingResource : timeSlotList) {
                if (addResource.getStartTime().isEqual(existingResource.getStartTime())) {
                    skippedTimeslots.add(addResource);
                } else {
                    if (addResource.getStartTime().isBefore(existingResource.getEndTime())
                            && addResource.getStartTime().isAfter(existingResource.getStartTime())) {
                        skippedTimeslots.add(addResource);
                    } else {
                        if (addResource.getEndTime().isBefore(existingResource.getEndTime())
                                && addResource.getEndTime().isAfter(existingResource.getStartTime())) {
                            skippedTimeslots.add(addResource);
                        }
                    }
                }
            }
        }
        // Clashing slots are removed silently apart from one snackbar; the remaining slots are
        // posted even when all were removed.
        if (!skippedTimeslots.isEmpty()) {
            timeslotResources.removeAll(skippedTimeslots);
            ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.gpv3_merge_duplicate_slots));
        }
        BusProvider.getInstance().post(new PostTimeSlotsEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), timeslotResources));
    }

    /**
     * Collects every slot on the chosen day and asks for their deletion; the result arrives in
     * onDeleteTimeSloteResponseEvent.
     */
    @Subscribe
    public void onRemoveDayEvent(ShowRemoveDateDialogEvent showRemoveDateDialogEvent) {
        List<RCalendarItemTimeslotResource> timeslotResourceList = new ArrayList<>();
        for (RCalendarItemTimeslotResource timeslotResource : calendaritemEvent.getSlotList()) {
            // isEqual compares instants, so the event's date must be at the start of the day to
            // match.
            if (timeslotResource.getStartTime().withTimeAtStartOfDay().isEqual(showRemoveDateDialogEvent.getRemoveDate())) {
                timeslotResourceList.add(timeslotResource);
            }
        }
        BusProvider.getInstance().post(new DeleteTimeslotsEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), timeslotResourceList));
    }

    /**
     * On success removes the deleted slots, writes the list back into the item and rebuilds the
     * pager and info bar; on failure only shows the error.
     */
    @Subscribe
    public void onDeleteTimeSloteResponseEvent(DeleteTimeslotsResponseEvent deleteTimeslotsResponseEvent) {
        if (deleteTimeslotsResponseEvent.getRetrofitError() == null) {
            timeSlotList.removeAll(deleteTimeslotsResponseEvent.getResourcePrimerList());
            // The raw List cast lets the typed slot list be stored as the item's resources.
            calendaritemEvent.getCalendarItemEvent().getCalendarItem().setResources((List) timeSlotList);
            dateTimeSet.clear();
            refreshTimeSlotViewPager();
            updateInfoBar(infoBar);
        } else {
            ErrorSnackbar.create(coordinatorView, deleteTimeslotsResponseEvent.getRetrofitError());
        }
    }

    /**
     * New slots are appended unsorted; refreshTimeSlotViewPager re-sorts them through
     * createDatePartTabData.
     */
    @Subscribe
    public void onPostTimeSlotsResponse(PostTimeSlotsResponseEvent postTimeSlotsResponseEvent) {
        if (postTimeSlotsResponseEvent.getRetrofitError() == null) {
            timeSlotList.addAll(postTimeSlotsResponseEvent.getResources());
            calendaritemEvent.getCalendarItemEvent().getCalendarItem().setResources((List) timeSlotList);
            refreshTimeSlotViewPager();
            updateInfoBar(infoBar);
        } else {
            ErrorSnackbar.create(coordinatorView, postTimeSlotsResponseEvent.getRetrofitError());
        }
    }

    /**
     * A child page reports that a day lost its last slot, so the day list and pages are rebuilt.
     */
    @Subscribe
    public void onLastTimeslotOfDayDeleted(LastTimeslotDeletedEvent lastTimeslotDeletedEvent) {
        dateTimeSet.clear();
        refreshTimeSlotViewPager();
        updateInfoBar(infoBar);
    }

    /**
     * Rebuilds the day data and installs a fresh adapter, then returns to the recorded page.
     */
    protected void refreshTimeSlotViewPager() {
        // Detached while the adapter is swapped, because the tab rebuild reselects tabs and would
        // otherwise overwrite selectedTabPosition; it is attached again after setCurrentItem.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        mImageViewPager.setAdapter(null);
        createDatePartTabData();
        if (dateTimeSet.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Same pages as in onCreateParroView, except that the day holding a slot being moved gets
        // a page built with that slot.
        pagerAdapter = new SmartFragmentStatePagerAdapter(getChildFragmentManager(), dateTimeSet.size()) {
            @Override
            public Fragment getItem(int pos) {
                if (movedResource != null && dateTimeMap.get(pos).withTimeAtStartOfDay().isEqual(movedResource.getStartTime().withTimeAtStartOfDay())) {

                    return GPV3DetailTimeSlotsFragment.newInstance(
                            getActivityRouter(),
                            calendaritemEvent,
                            dateTimeMap.get(pos), movedResource);
                } else {
                    return GPV3DetailTimeSlotsFragment.newInstance(
                            getActivityRouter(),
                            calendaritemEvent,
                            dateTimeMap.get(pos),
                            dateTimeSet.size() == 1);
                }
            }
        };
        mImageViewPager.setAdapter(pagerAdapter);
        // A position beyond the new page count is handled by the ViewPager itself, which keeps the
        // current item within range.
        mImageViewPager.setCurrentItem(selectedTabPosition);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Opens the add-date sheet suggesting the day after the latest slot at 17:00, off weekends; a
     * last slot on Friday at 14:00 suggests Monday at 17:00. It relies on the slot list being
     * sorted and non-empty.
     */
    @Subscribe
    public void showAddDate(ShowDateDialogEvent showDateDialogEvent) {
        GPV3BottomSheetFragment gpbottomSheetFragment = GPV3BottomSheetFragment.newInstance(getNextWeekDay(
                calendaritemEvent.getSlotList().get(calendaritemEvent.getSlotList().size() - 1).getStartTime().plusDays(1)
                        .withTime(new LocalTime(17, 0, 0))));
        gpbottomSheetFragment.show(getActivity().getSupportFragmentManager(), gpbottomSheetFragment.getTag());
    }

    /**
     * Opens the child picker for one particular slot.
     */
    @Subscribe
    public void selectUncommitedChild(SelectUncommitedChildEvent selectUncommitedChildEvent) {
        GPV3BottomSheetChildSelectFragment gpbottomSheetFragment = GPV3BottomSheetChildSelectFragment.newInstance(calendaritemEvent.getCalendarItemEvent(), selectUncommitedChildEvent.getSelectedSlotResource());
        gpbottomSheetFragment.show(getActivity().getSupportFragmentManager(), gpbottomSheetFragment.getTag());
    }

    /**
     * Starts a move: the shared flag makes the info bar show the move, and the stored commitment
     * and slot are used when the move completes.
     */
    @Subscribe
    public void moveChild(MoveChildEvent moveChildEvent) {
        CalendarRepo.getInstance().setReplacingSlot(true);
        movedCommitment = moveChildEvent.getSelectedCommitment();
        movedResource = moveChildEvent.getSelectedSlotResource();
        updateInfoBar(infoBar);
    }

    /**
     * Saves the moved child's commitment on the slot chosen as the target; the reply comes in
     * SaveResourceCommitmentResponseEvent.
     */
    @Subscribe
    public void compleMoveEvent(MoveCompleteEvent moveCompleteEvent) {
        BusProvider.getInstance().post(new SaveTimeslotCommitmentEvent(calendaritemEvent.getCalendarItemEvent().getCalendarItem(), moveCompleteEvent.getSelectedItem(), movedCommitment));
    }

    @Subscribe
    public void onUpdateRegistrationsInfobar(UpdateRegistrationsInfobarEvent updateRegistrationsInfobarEvent) {
        updateInfoBar(infoBar);
    }

    /**
     * On success frees the source slot of a move, ends the move and asks the pages to refresh that
     * resource's commitments; on failure reloads the item so the pages show the server state
     * again.
     */
    @Subscribe
    public void SaveResourceCommitmentResponseEvent(SaveResourceCommitmentResponseEvent saveResourceCommitmentResponseEvent) {
        if (saveResourceCommitmentResponseEvent.getRetrofitError() == null) {
            // movedResource is null when the save did not come from a move, and then only the
            // refresh below runs.
            if (movedResource != null) {
                movedResource.getAdditionalObjects().remove("commitment");
                movedResource.setCommitted(false);
                CalendarRepo.getInstance().setReplacingSlot(false);
            }
            BusProvider.getInstance().post(new RefreshCommitmentsEvent(saveResourceCommitmentResponseEvent.getCommitmentPrimer().getCalendarItemResource()));
            movedResource = null;
            updateInfoBar(infoBar);
        } else {
            onStartPullToRefresh();
            // The snackbar is attached to the parent fragment's view when one exists, otherwise to
            // this fragment's coordinator.
            ErrorSnackbar.create(getParentFragment() != null ? getParentFragment().getView() : coordinatorView, saveResourceCommitmentResponseEvent.getRetrofitError());
        }
    }

    @Override
    protected void initProgressBar(ProgressBar progress) {
        progress.setVisibility(View.GONE);
    }

    /**
     * Recounts the info bar each time the fragment becomes visible, once the bar exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && infoBar != null) {
            updateInfoBar(infoBar);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sets the info bar from the current slots and recipients; it must not run before timeSlotList
     * and calendaritemEvent are set in onCreate.
     */
    private void updateInfoBar(final InfoBar infoBar) {
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            // Hide infobar in cancelled calendar item
            infoBar.setVisibility(View.GONE);
            return;
        }
        // While a move is in progress the bar names the child being moved, so movedCommitment must
        // be set whenever the shared flag is true.
        if (CalendarRepo.getInstance().isReplacingSlot()) {
            infoBar.setText("Verplaats " + movedCommitment.getChild().getName());
        } else {
            // A slot counts as booked when its commitment has a child, and as free when it is
            // neither booked nor a coffee break.
            Integer freeSlotCount = 0;
            int bookedSlots = 0;
            int connectedChildren = 0;
            for (RCalendarItemTimeslotResource resource : timeSlotList) {
                boolean isConnectedToChild = false;
                RCalendarItemTimeslotResourceCommitment commitment = resource.getAdditionalObjects(CalendarItemUtil.KEY_TIMESLOT_COMMITMENT);
                if (commitment != null && commitment.getChild() != null) {
                    isConnectedToChild = true;
                }
                if (!resource.isCoffeeBreak() && !isConnectedToChild) {
                    freeSlotCount++;
                } else if (isConnectedToChild) {
                    bookedSlots++;
                }
            }
            List<REventRecipient> recipients = calendaritemEvent.getCalendarItemEvent().getRecipients();
            // A single group recipient contributes the group's child count; otherwise each
            // individual group-child recipient counts as one child, and other recipient types are
            // not counted.
            if (recipients.size() == 1 && recipients.get(0) instanceof RGroupRecipient) {

                connectedChildren = ((RGroupRecipient) recipients.get(0)).getGroup().getNumberOfChildren();
            } else if (recipients.size() >= 1) {
                for (REventRecipient recipient : recipients) {
                    if (recipient instanceof RGroupChildRecipient) {
                        connectedChildren++;
                    }
                }
            }

            // Children still without a slot. For example, 10 slots with 1 coffee break and 3
            // booked give 6 free; with a group of 8 children this is 5, and since 6 >= 5 the
            // secondary colour and its icon are used.
            int childCount = connectedChildren - bookedSlots;
            infoBar.setCloseVisible(false);
            infoBar.setText(Constants.getQuantityString(R.plurals.gp_timeslots_detail, freeSlotCount, freeSlotCount) + " " +
                    Constants.getQuantityString(R.plurals.gp_children_detail, childCount, childCount));
            if (freeSlotCount.intValue() >= childCount) {
                infoBar.setIconColor(R.color.parro_secundary);
                infoBar.setInfoIcon("\ue634");
            } else {
                infoBar.setIconColor(R.color.parro_primary);
                infoBar.setInfoIcon("\ue67a");
            }
        }
    }

    /**
     * The bar is flat and, when tapped, opens the child picker for the whole item without a
     * preselected slot.
     */
    @Override
    protected void createInfoBar(final InfoBar infoBar) {
        infoBar.setVisibility(View.VISIBLE);
        // View.setElevation exists from API level 21.
        if (Build.VERSION.SDK_INT >= 21) {
            infoBar.setElevation(0);
        }
        infoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPV3BottomSheetChildSelectFragment gpbottomSheetFragment = GPV3BottomSheetChildSelectFragment.newInstance(calendaritemEvent.getCalendarItemEvent());
                gpbottomSheetFragment.show(getActivity().getSupportFragmentManager(), gpbottomSheetFragment.getTag());

            }
        });
    }


    /**
     * The next button is enabled only while at least one slot exists.
     */
    @Override
    protected boolean validateForm() {
        if (timeSlotList != null && !timeSlotList.isEmpty()) {
            setNextButtonEnabled(true);
            return true;
        } else {
            setNextButtonEnabled(false);
            return false;
        }
    }

    /**
     * Copies the slots into the item primer and posts the whole item; the reply comes in
     * onCalendarItemPosted.
     */
    @Override
    protected void onNext() {
        if (mListener != null) {
            // Disabled first so a second tap cannot post the item twice while the request runs.
            setNextButtonEnabled(false);
            getCalendarItemPrimer().setResources((List) timeSlotList);
            BusProvider.getInstance().post(new PostcalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
        }
    }

    /**
     * The router must implement OnFragmentInteractionListener, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    protected void setListener(BaseActivityRouter router) {
        mListener = (OnFragmentInteractionListener) router;
    }

    /**
     * Detaches both tab listeners; onResume attaches them again so they are never registered
     * twice.
     */
    @Override
    public void onPause() {
        tabLayout.removeOnTabSelectedListener(changeHeaderListener);
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        super.onPause();
    }

    private TabLayout.OnTabSelectedListener changeHeaderListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * -1 means no page has been chosen or restored yet.
     */
    private int selectedTabPosition = -1;

    /**
     * The header listener is attached before the jump so the header follows it;
     * tabSelectedListener is attached last, after the position has been restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        tabLayout.addOnTabSelectedListener(changeHeaderListener);
        if (selectedTabPosition > -1) {
            mImageViewPager.setCurrentItem(selectedTabPosition, false);

        } else {
            mImageViewPager.setCurrentItem(initPagerPosition, false);
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * On success hands the posted event to the listener and asks for an account refresh; the
     * action button is re-enabled whether or not the post worked.
     */
    @Subscribe
    public void onCalendarItemPosted(PostCalendarItemResponseEvent postCalendarItemResponseEvent) {
        if (postCalendarItemResponseEvent.getRetrofitError() == null) {
            mListener.onSendAgendaItem(postCalendarItemResponseEvent.getCalendarEvent());
            BusProvider.getInstance().post(new RefreshAccountEvent());
        } else {
            ErrorSnackbar.create(coordinatorView, postCalendarItemResponseEvent.getRetrofitError());
        }
        setActionButtonEnabled(true);
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * Saves the id and tab position always, and the move state only while a move is in progress,
     * for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(CALENDAR_ITEM_ID, calendarItemId);
        if (movedCommitment != null) {
            outState.putSerializable(MOVED_COMMITMENT, movedCommitment);
        }
        if (movedResource != null) {
            outState.putSerializable(MOVED_RESOURCE, movedResource);
        }
        outState.putInt(SELECTED_TAB_POSITION, selectedTabPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving the screen ends any move so the shared flag does not carry over to other screens.
     */
    @Override
    public boolean onBackPressed() {
        CalendarRepo.getInstance().setReplacingSlot(false);
        return super.onBackPressed();

    }

    /**
     * A visible, live item asks to confirm its cancellation; a cancelled item is archived at once
     * and closed; a live item that is not visible does nothing.
     */
    @Override
    public void onContainerActionButtonPressed() {
        if (getUserVisibleHint() && !calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            createConfirmDialog();
        } else {
            if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
                BusProvider.getInstance().post(new ArchiveCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
                popThisFragment();
            }
        }

    }

    /**
     * Builds and shows the dialog whose text and action depend on whether the item is already
     * cancelled; each positive button posts its event, dismisses and closes this screen through
     * the listener.
     */
    private AlertDialog createConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ParroAlertTheme);

        builder.setTitle(Constants.getString(R.string.confirm_cancel_calendar_title));

        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            builder.setMessage(Constants.getString(R.string.confirm_archive_calendar_body));

            builder.setPositiveButton(Constants.getString(R.string.confirm_archive_calendar_positive), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BusProvider.getInstance().post(new ArchiveCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
                    dialog.dismiss();
                    popThisFragment();
                }
            });

            builder.setNegativeButton(Constants.getString(R.string.confirm_archive_calendar_negative), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            // The cancel message is a resource string parsed as HTML, so its markup is rendered in
            // the dialog.
            builder.setMessage(Html.fromHtml(Constants.getString(R.string.confirm_cancel_calendar_body)));

            builder.setPositiveButton(Constants.getString(R.string.confirm_cancel_calendar_positive), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BusProvider.getInstance().post(new DeleteCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
                    dialog.dismiss();
                    popThisFragment();
                }
            });

            builder.setNegativeButton(Constants.getString(R.string.confirm_cancel_calendar_negative), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        return builder.show();
    }

    /**
     * The listener decides how this fragment is removed.
     */
    private void popThisFragment() {
        mListener.onCalendarItemRemoved(this);
    }

    /**
     * Returns one of two icon-font glyphs, chosen by the cancelled state.
     */
    @Override
    public CharSequence getActionButtonText() {
        if (calendaritemEvent.getCalendarItemEvent().isCancelled()) {
            return "\ue61b";
        } else {
            return "\ue66f";
        }
    }

    @Override
    protected String getFragmentTitle() {
        return calendaritemEvent.getCalendarItemEvent().getCalendarItem().getTitle();
    }

    /**
     * Refreshing is off until the item is loaded and stays off for cancelled items.
     */
    @Override
    protected boolean isPullRefreshEnabled() {
        return calendaritemEvent != null && !calendaritemEvent.getCalendarItemEvent().isCancelled();
    }

    /**
     * Reloads the item from the server; the result arrives in onRefreshCalendarResponseEvent.
     */
    @Override
    protected void onStartPullToRefresh() {
        BusProvider.getInstance().post(new RetrieveSingleCalendarItemEvent(calendaritemEvent.getCalendarItemEvent()));
    }

    @Subscribe
    public void onRefreshCalendarResponseEvent(RetrieveSingleCalendarItemResponseEvent retrieveSingleCalendarItemResponseEvent) {
        // Stopping the spinner is queued on the view so it runs on its message queue after the
        // current pass.
        pullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.setRefreshing(false, 1);
            }
        });
        if (retrieveSingleCalendarItemResponseEvent.getRetrofitError() == null) {
            calendaritemEvent.setCalendarItemEvent(retrieveSingleCalendarItemResponseEvent.getCalendarItemEvent());
            // The reloaded event is stored back in the repo so the retained copy that other
            // screens read stays current.
            CalendarRepo.getInstance().setRetainedCalendarItemEvent(calendaritemEvent);
            dateTimeSet.clear();
            refreshTimeSlotViewPager();
            updateInfoBar(infoBar);
        } else {
            ErrorSnackbar.create(coordinatorView, retrieveSingleCalendarItemResponseEvent.getRetrofitError());
        }
    }

    /**
     * Gives callers the wrapper that holds the current calendar item and its slots.
     */
    public PCalendarItemEvent getCalendarItemEvent() {
        return calendaritemEvent;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called after the item has been posted successfully.
         */
        void onSendAgendaItem(RCalendarItemEvent calendarEvent);

        /**
         * Called after the item was deleted or archived, so the container can remove this
         * fragment.
         */
        void onCalendarItemRemoved(Fragment fragment);
    }
}
