/*
 * Shows a dialog with a time picker and a date picker for choosing a future date-time, then posts
 * the choice as a FinishPlanningEvent. The start value comes from the creation arguments or from
 * saved state, and defaults to now plus 15 minutes. onCreateDialog copies that value into int
 * fields and seeds both pickers with it. The two change callbacks keep those fields current and
 * enable the plan button only while the combined date-time is not in the past. The plan button and
 * onSaveInstanceState both build their DateTime from the same fields.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.FinishPlanningEvent;

import org.joda.time.DateTime;

/**
 * A dialog containing a TimePicker and a DatePicker to plan a date and time.
 */
public class DateTimeDialogFragment extends DialogFragment implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

    /**
     * The first key is for the creation argument; the second is for saved instance state.
     */
    private static final String SCHEDULED_DATETIME = "scheduled_datetime";
    private static final String SAVE_SCHEDULED_DATETIME = "saved_scheduled_datetime";

    /**
     * The int fields hold the current selection and are kept in sync by the picker callbacks;
     * monthOfYear stays 1-based (Joda), converted from the picker's 0-based month in
     * onDateChanged.
     */
    private DateTime scheduledDateTime;
    private int hourOfDay;
    private int minute;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Kept as a field so that onTimeChanged and onDateChanged can enable or disable it.
     */
    private View planButton;


    /**
     * A null value gives the now-plus-15-minutes default in onCreate.
     */
    public static DateTimeDialogFragment newInstance(DateTime scheduledDateTime) {
        DateTimeDialogFragment fragment = new DateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SCHEDULED_DATETIME, scheduledDateTime);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey(SCHEDULED_DATETIME)) {
                scheduledDateTime = (DateTime) getArguments().getSerializable(SCHEDULED_DATETIME);
            }

        } else {
            // Saved state holds the latest selection, not the original argument, so a recreated
            // dialog keeps the user's edits.
            scheduledDateTime = (DateTime) savedInstanceState.getSerializable(SAVE_SCHEDULED_DATETIME);
        }

        // If no scheduledDateTime is selected, default at DateTime.now plus 15 minutes
        if (scheduledDateTime == null) {
            scheduledDateTime = DateTime.now().plusMinutes(15);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_datetime, null);
        builder.setView(view);
        // The title view replaces the builder's plain title text.
        builder.setCustomTitle(inflater.inflate(R.layout.item_schedule_dialog_title, null));


        // Start the pickers at the scheduled date and time
        hourOfDay = scheduledDateTime.getHourOfDay();
        minute = scheduledDateTime.getMinuteOfHour();
        year = scheduledDateTime.getYear();
        monthOfYear = scheduledDateTime.getMonthOfYear();
        dayOfMonth = scheduledDateTime.getDayOfMonth();


        TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        // Registered after the hour and minute are seeded, so the seeding does not run
        // onTimeChanged.
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // init takes a 0-based month, so Joda month 3 is passed as 2; it also registers this
        // fragment as the date listener.
        datePicker.init(year, monthOfYear - 1, dayOfMonth, this);
        planButton = view.findViewById(R.id.plan_button);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields already hold a 1-based month, so no conversion is needed here.
                BusProvider.getInstance().post(new FinishPlanningEvent(new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute)));
                DateTimeDialogFragment.this.dismiss();
            }
        });


        // Sets the initial state: a start value in the past, such as a restored time that has
        // since passed, cannot be planned until the user moves it forward.
        if (scheduledDateTime.isBeforeNow()) {
            planButton.setEnabled(false);
        } else {
            planButton.setEnabled(true);
        }

        return builder.create();
    }



    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;

        // Combines the stored date with the new time; for example, today's date with an hour
        // earlier than the current hour disables planning.
        DateTime dateTimeSet = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute);
        if (dateTimeSet.isBeforeNow()) {
            planButton.setEnabled(false);
        } else {
            planButton.setEnabled(true);
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        // The picker gives a 0-based month, and adding 1 keeps the field in Joda's 1-12 range.
        this.monthOfYear = monthOfYear + 1;
        this.dayOfMonth = dayOfMonth;

        // Uses this.monthOfYear because the parameter is still 0-based.
        DateTime dateTimeSet = new DateTime(year, this.monthOfYear, dayOfMonth, hourOfDay, minute);
        if (dateTimeSet.isBeforeNow()) {
            planButton.setEnabled(false);
        } else {
            planButton.setEnabled(true);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current selection so that onCreate restores it when the dialog is recreated.
        outState.putSerializable(SAVE_SCHEDULED_DATETIME, new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute));

        super.onSaveInstanceState(outState);
    }
}
