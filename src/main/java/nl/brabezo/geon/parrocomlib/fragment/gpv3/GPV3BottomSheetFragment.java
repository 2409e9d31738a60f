/*
 * Bottom sheet for building a list of schedule dates, each with its time ranges, starting from one
 * date derived from a given start time. A fresh creation seeds one weekday entry with a two-hour
 * range, and the defaults and the list survive recreation through saved state. The adapter's
 * callbacks open a time-range dialog or a date picker. Their results come back as bus events that
 * edit the list in place, and the save button posts the whole list in an AddDateEvent and
 * dismisses.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.SchedulerDateAdapter;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AddDateEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarDateSetResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.FinishTimeFromToEvent;
import nl.brabezo.geon.parrocomlib.fragment.DatePickerDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.TimeFromToDialogFragment;
import nl.brabezo.geon.parrocomlib.model.ScheduleDate;
import nl.brabezo.geon.parrocomlib.model.ScheduleTimeRange;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;

public class GPV3BottomSheetFragment extends GPV3BottomSheetBaseFragment {

    private static final String START_DATE_TIME = "start_date_time";
    private static final String END_DATE_TIME = "end_date_time";
    /**
     * Key under which the whole schedule list is saved and restored.
     */
    private static final String SCHEDULE_DATES = "schedule_dated";

    private RecyclerView datePartRecycler;
    /**
     * Holds one entry after a fresh creation; onStartDateSet reads index 0 without a size check.
     */
    private ArrayList<ScheduleDate> scheduleDateList;

    private DateTime defaultScheduleStartTime;
    private DateTime defaultScheduleEndTime;

    /**
     * Set by onEditTimeRange and read by onFinishTimeFromToEvent, so a dialog result is applied to
     * the range that was last opened for editing.
     */
    private int editRangePosition;
    private int editDatePosition;

    private SchedulerDateAdapter schedulerDateAdapter;


    public static GPV3BottomSheetFragment newInstance(DateTime dateInput) {
        GPV3BottomSheetFragment f = new GPV3BottomSheetFragment();

        Bundle args = new Bundle();
        args.putSerializable(START_DATE_TIME, dateInput);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation, the end time defaults to two hours after the start, e.g. 10:00 to
        // 12:00. The list must be assigned before createNewItem runs, because that method reads
        // it.
        if (savedInstanceState == null && getArguments().containsKey(START_DATE_TIME)) {
            defaultScheduleStartTime = (DateTime) getArguments().getSerializable(START_DATE_TIME);
            defaultScheduleEndTime = defaultScheduleStartTime.plusHours(2);

            scheduleDateList = new ArrayList<>();
            scheduleDateList.add(createNewItem());
        } else if (savedInstanceState != null) {
            // After recreation, all three values come from onSaveInstanceState; the arguments are
            // not consulted again.
            defaultScheduleStartTime = (DateTime) savedInstanceState.getSerializable(START_DATE_TIME);
            defaultScheduleEndTime = (DateTime) savedInstanceState.getSerializable(END_DATE_TIME);
            scheduleDateList = (ArrayList<ScheduleDate>) savedInstanceState.getSerializable(SCHEDULE_DATES);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        toolbarTitle.setText(Constants.getString(R.string.add_day));

        datePartRecycler = (RecyclerView) result.findViewById(R.id.add_date_part);
        schedulerDateAdapter = new SchedulerDateAdapter(getContext(), scheduleDateList) {

            @Override
            protected void onEditTimeRange(int timeRangePosition, int dateRangePosition) {
                editRangePosition = timeRangePosition;
                editDatePosition = dateRangePosition;
                // Positions past the end of that date's range list are ignored.
                if (scheduleDateList.get(dateRangePosition).getTimeRangeList().size() > timeRangePosition) {
                    ScheduleTimeRange timeRange = scheduleDateList.get(dateRangePosition).getTimeRangeList().get(timeRangePosition);
                    List<ScheduleTimeRange> scheduleDateTimeRanges = scheduleDateList.get(dateRangePosition).getTimeRangeList();
                    // The dialog bounds come from the neighbouring ranges. The earliest time is
                    // the previous range's end, or midnight of the date; the latest is the next
                    // range's start, or midnight of the following day. For ranges 09:00-11:00,
                    // 13:00-15:00 and 17:00-18:00, editing the middle one gives 11:00 and 17:00.
                    DateTime minEndTime = timeRangePosition > 0 ? scheduleDateTimeRanges.get(timeRangePosition - 1).getUntil() :
                            scheduleDateList.get(dateRangePosition).getScheduleDate().withTimeAtStartOfDay();
                    DateTime maxStartTime = scheduleDateTimeRanges.size() - 1 > timeRangePosition ?
                            scheduleDateTimeRanges.get(timeRangePosition + 1).getFrom() :
                            scheduleDateList.get(dateRangePosition).getScheduleDate().plusDays(1).withTimeAtStartOfDay();
                    TimeFromToDialogFragment timeFromToDialogFragment = TimeFromToDialogFragment.newInstance(timeRange.getFrom(), timeRange.getUntil());
                    timeFromToDialogFragment.setInBetween(minEndTime, maxStartTime);
                    timeFromToDialogFragment.show(getFragmentManager(), "fragment_edit_name");
                }
            }

            @Override
            protected void dateRangeAdded() {

            }

            @Override
            protected void onChangeDate(int dateRangePosition) {
                // Opens the picker on the tapped entry's date; the chosen date comes back through
                // onStartDateSet.
                DatePickerDialogFragment datePickerDialog = DatePickerDialogFragment.newInstance(scheduleDateList.get(dateRangePosition).getScheduleDate());
                datePickerDialog.setResponseEvent(new CalendarDateSetResponseEvent(DateTime.now()));
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        };
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManagerWithSmoothScroller(getContext(), RecyclerView.VERTICAL, false);
        datePartRecycler.setLayoutManager(layoutManager);
        datePartRecycler.setAdapter(schedulerDateAdapter);
        datePartRecycler.setVisibility(View.VISIBLE);
        result.setFitsSystemWindows(true);
        return result;
    }

    /**
     * Applies the dialog's from and until times to the range remembered in editDatePosition and
     * editRangePosition, then redraws that date's row.
     */
    @Subscribe
    public void onFinishTimeFromToEvent(FinishTimeFromToEvent finishTimeFromToEvent) {
        // Edit
        scheduleDateList.get(editDatePosition).getTimeRangeList().get(editRangePosition).setFrom(finishTimeFromToEvent.getFromTime());
        scheduleDateList.get(editDatePosition).getTimeRangeList().get(editRangePosition).setUntil(finishTimeFromToEvent.getToTime());
        schedulerDateAdapter.notifyItemChanged(editDatePosition);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.fragment_bottom_gpv3;
    }

    @Override
    protected void initActionButton(Button button) {
        button.setText(Constants.getString(R.string.wizard_hint_button_save));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current list, as it stands, to the bus listener and closes the sheet.
                BusProvider.getInstance().post(new AddDateEvent(scheduleDateList));
                dismiss();
            }
        });
        button.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onStartDateSet(final CalendarDateSetResponseEvent dateSetEvent) {
        // Dates earlier than the current moment are ignored.
        if (dateSetEvent.getDateTimeSet().isBefore(DateTime.now())) {
            return;
        }
        // Check if dates are already set
        boolean isAlreadyAdded = false;
        for (ScheduleDate scheduleDate : scheduleDateList) {
            // Compares calendar days only, so a pick on a day already in the list is ignored
            // whatever its time of day.
            if (Days.daysBetween(scheduleDate.getScheduleDate().toLocalDate(), dateSetEvent.getDateTimeSet().toLocalDate()).getDays() == 0) {
                isAlreadyAdded = true;
                break;
            }
        }

        // Only the first entry's date is replaced; other entries and all time ranges keep their
        // values.
        if (!isAlreadyAdded) {
            DateTime nextMonday = dateSetEvent.getDateTimeSet();
            scheduleDateList.get(0).setScheduleDate(nextMonday);
            schedulerDateAdapter.notifyItemChanged(0);
        }
    }

    /**
     * With an empty list, the entry falls on the next weekday of the default start and gets one
     * range from the default start to the default end, both shifted the same way. With entries
     * present, it takes the weekday after the last entry's date and copies that entry's ranges
     * into new ScheduleTimeRange objects.
     */
    private ScheduleDate createNewItem() {
        DateTime scheduleDate = getNextWeekDay(defaultScheduleStartTime);

        List<ScheduleTimeRange> timeRanges = new ArrayList<>();
        // Check if other dates are set, if so, copy those timeRanges
        if (!scheduleDateList.isEmpty()) {
            int lastScheduleDayIndex = scheduleDateList.size() - 1;
            scheduleDate = getNextWeekDay(scheduleDateList.get(lastScheduleDayIndex).getScheduleDate().plusDays(1));
            for (ScheduleTimeRange scheduleTimeRange : scheduleDateList.get(lastScheduleDayIndex).getTimeRangeList()) {
                timeRanges.add(new ScheduleTimeRange(scheduleTimeRange.getFrom(), scheduleTimeRange.getUntil()));
            }
        } else {
            timeRanges.add(new ScheduleTimeRange(getNextWeekDay(defaultScheduleStartTime), getNextWeekDay(defaultScheduleEndTime)));
        }

        ScheduleDate scheduleDateObj = new ScheduleDate(scheduleDate, timeRanges);
        return scheduleDateObj;
    }

    private DateTime getNextWeekDay(DateTime dateTime) {
        // Saturday (6) and Sunday (7) move forward by 8 minus the day number, so 2 or 1 days,
        // landing on Monday with the time of day kept. Weekdays pass through unchanged; e.g.
        // Saturday 10:00 becomes Monday 10:00.
        return (dateTime.getDayOfWeek() == DateTimeConstants.SUNDAY || dateTime.getDayOfWeek() == DateTimeConstants.SATURDAY) ?
                dateTime.plusDays(8 - dateTime.getDayOfWeek()) : dateTime;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the three values under the keys that onCreate reads back after recreation.
        outState.putSerializable(START_DATE_TIME, defaultScheduleStartTime);
        outState.putSerializable(END_DATE_TIME, defaultScheduleEndTime);
        outState.putSerializable(SCHEDULE_DATES, scheduleDateList);
        super.onSaveInstanceState(outState);
    }
}
