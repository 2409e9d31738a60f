/*
 * Shows a dialog with two time pickers for choosing a from–to range on one fixed day, and posts
 * the range on the event bus when the plan button is pressed. The day and the first times come
 * from the arguments or the saved state. onCreateDialog copies them into int fields, and every
 * DateTime built later comes from those fields. Each change on either picker checks the range
 * against the optional after/before bounds from setInBetween. That check updates the error text
 * and enables the plan button only for a valid range, and saved state rebuilds the last accepted
 * range from the same fields.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.FinishTimeFromToEvent;

import org.joda.time.DateTime;

public class TimeFromToDialogFragment extends DialogFragment implements TimePicker.OnTimeChangedListener {

    /**
     * SCHEDULED_DATETIME_TO is used both as the argument key and as the saved-state key. The start
     * time has a separate key for each.
     */
    private static final String SCHEDULED_DATETIME = "scheduled_datetime";
    private static final String SCHEDULED_DATETIME_TO = "scheduled_datetime_to";
    private static final String SAVE_SCHEDULED_DATETIME = "saved_scheduled_datetime";
    private static final String AFTER_TIME = "after_time";
    private static final String BEFORE_TIME = "before_time";

    private DateTime scheduledDateTime;
    private DateTime scheduledDateTimeTo;
    private View planButton;
    private TimePicker timePickerFrom;
    private TimePicker timePickerTo;
    private TextView errorTextView;

    /**
     * These hold the date parts and the last accepted picker times. The validation, the posted
     * event and the saved state all build their DateTimes from these fields, so the range always
     * falls on the day of scheduledDateTime.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int hourOfDayFrom;
    private int minuteFrom;
    private int hourOfDayTo;
    private int minuteTo;

    /**
     * These are the optional outer bounds: the start may not be earlier than after, and the end
     * may not be later than before. They are set by setInBetween and kept through saved state.
     */
    private DateTime after;
    private DateTime before;

    /**
     * Both times go into the arguments bundle. onCreate reads them only on a first creation, never
     * on a restore.
     */
    public static TimeFromToDialogFragment newInstance(DateTime scheduledDateTime, DateTime scheduledDateTimeTo) {
        TimeFromToDialogFragment fragment = new TimeFromToDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(SCHEDULED_DATETIME, scheduledDateTime);
        arguments.putSerializable(SCHEDULED_DATETIME_TO, scheduledDateTimeTo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation takes the times from the arguments. A restore takes the last accepted
        // range and both bounds from saved state, so the bounds survive recreation without another
        // setInBetween call.
        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey(SCHEDULED_DATETIME)) {
                scheduledDateTime = (DateTime) getArguments().getSerializable(SCHEDULED_DATETIME);
                scheduledDateTimeTo = (DateTime) getArguments().getSerializable(SCHEDULED_DATETIME_TO);
            }
        } else {
            scheduledDateTime = (DateTime) savedInstanceState.getSerializable(SAVE_SCHEDULED_DATETIME);
            scheduledDateTimeTo = (DateTime) savedInstanceState.getSerializable(SCHEDULED_DATETIME_TO);
            this.before = (DateTime) savedInstanceState.getSerializable(BEFORE_TIME);
            this.after = (DateTime) savedInstanceState.getSerializable(AFTER_TIME);
        }
        // With no start time the dialog falls back to 15 minutes from now. The end time gets no
        // default and is read directly in onCreateDialog.
        if (scheduledDateTime == null) {
            scheduledDateTime = DateTime.now().plusMinutes(15);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_time_from_to, null);
        builder.setView(view);
        View customTitle = inflater.inflate(R.layout.item_schedule_dialog_title, null);
        TextView headerTextView = (TextView) customTitle.findViewById(R.id.header);
        headerTextView.setText(Constants.getString(R.string.gp_available_title, scheduledDateTime.toString("dd MMM")));

        builder.setCustomTitle(customTitle);
        errorTextView = (TextView) view.findViewById(R.id.error_message);
        errorTextView.setVisibility(View.GONE);
        // The fields start from the supplied times, so pressing plan without touching either
        // picker posts the initial range unchanged.
        hourOfDayFrom = scheduledDateTime.getHourOfDay();
        minuteFrom = scheduledDateTime.getMinuteOfHour();
        hourOfDayTo = scheduledDateTimeTo.getHourOfDay();
        minuteTo = scheduledDateTimeTo.getMinuteOfHour();
        year = scheduledDateTime.getYear();
        monthOfYear = scheduledDateTime.getMonthOfYear();
        dayOfMonth = scheduledDateTime.getDayOfMonth();
        timePickerFrom = (TimePicker) view.findViewById(R.id.time_picker_from);
        timePickerFrom.setCurrentHour(hourOfDayFrom);
        timePickerFrom.setCurrentMinute(minuteFrom);
        timePickerFrom.setOnTimeChangedListener(this);
        // Each picker follows the device's 12- or 24-hour setting.
        timePickerFrom.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        timePickerTo = (TimePicker) view.findViewById(R.id.time_picker_to);
        timePickerTo.setCurrentHour(scheduledDateTimeTo.getHourOfDay());
        timePickerTo.setCurrentMinute(scheduledDateTimeTo.getMinuteOfHour());
        timePickerTo.setOnTimeChangedListener(this);
        timePickerTo.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        planButton = view.findViewById(R.id.plan_button);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both DateTimes are rebuilt from the int fields. onTimeChanged writes those
                // fields only for a range that passed the check.
                BusProvider.getInstance().post(new FinishTimeFromToEvent(new DateTime(year, monthOfYear, dayOfMonth, hourOfDayFrom, minuteFrom), new DateTime(year, monthOfYear, dayOfMonth, hourOfDayTo, minuteTo)));
                dismiss();
            }
        });

        // A start already in the past disables planning at first. The next picker change decides
        // the button state again through the range check.
        if (scheduledDateTime.isBeforeNow()) {
            planButton.setEnabled(false);
        } else {
            planButton.setEnabled(true);
        }

        return builder.create();
    }

    /**
     * The bounds are only used when a picker changes, because onCreateDialog does not run the
     * check itself.
     */
    public void setInBetween(DateTime after, DateTime before) {
        this.after = after;
        this.before = before;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // This reads both pickers rather than the changed view's arguments, so one handler serves
        // both pickers. Example with after 09:00 and before 12:00: a range of 10:00 to 11:30
        // passes and is stored. A range of 11:45 to 11:30 fails the order check and leaves the
        // stored fields at their previous values.
        if(isValidFrom(timePickerFrom.getCurrentHour(), timePickerFrom.getCurrentMinute(), timePickerTo.getCurrentHour(), timePickerTo.getCurrentMinute())) {
            hourOfDayFrom = timePickerFrom.getCurrentHour();
            minuteFrom = timePickerFrom.getCurrentMinute();
            hourOfDayTo = timePickerTo.getCurrentHour();
            minuteTo = timePickerTo.getCurrentMinute();
            planButton.setEnabled(true);
        } else {
            planButton.setEnabled(false);
        }
    }

    /**
     * The checks run in a fixed order, and only the first failure's message is shown: start before
     * after, then start after end, then end after before. Equal times pass every check, so
     * 10:00–10:00 is valid. Joda treats a null bound as the current instant, so without
     * setInBetween the start is compared with now.
     */
    private boolean isValidFrom(int hourFrom, int minuteFrom, int hourTo, int minuteTo) {
        DateTime from = new DateTime(year, monthOfYear, dayOfMonth, hourFrom, minuteFrom);
        DateTime to = new DateTime(year, monthOfYear, dayOfMonth, hourTo, minuteTo);
        if (from.isBefore(after)) {
            errorTextView.setText(Constants.getString(R.string.gp_overlap_after, after.toString("HH:mm")));
            errorTextView.setVisibility(View.VISIBLE);
            return false;
        } else if (from.isAfter(to)) {
            errorTextView.setText(Constants.getString(R.string.gp_endtime_after_start));
            errorTextView.setVisibility(View.VISIBLE);
            return false;
        } else if (to.isAfter(before)) {
            errorTextView.setText(Constants.getString(R.string.gp_overlap_before, before.toString("HH:mm")));
            errorTextView.setVisibility(View.VISIBLE);
            return false;
        } else {
            errorTextView.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean isValidUntil(int hour, int minute) {
        DateTime time = new DateTime(year, monthOfYear, dayOfMonth, hour, minute);
        if (time.isAfter(before)) {
            return false;
        } else {
            return !time.isBefore(new DateTime(year, monthOfYear, dayOfMonth, hourOfDayFrom, minuteFrom));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved start and end come from the int fields, which hold the last accepted range and
        // not necessarily what the pickers show.
        outState.putSerializable(SAVE_SCHEDULED_DATETIME, new DateTime(year, monthOfYear, dayOfMonth, hourOfDayFrom, minuteFrom));
        outState.putSerializable(SCHEDULED_DATETIME_TO, new DateTime(year, monthOfYear, dayOfMonth, hourOfDayTo, minuteTo));
        outState.putSerializable(BEFORE_TIME, before);
        outState.putSerializable(AFTER_TIME, after);
        super.onSaveInstanceState(outState);
    }
}
