/*
 * Shows the platform time picker dialog for one day. The chosen time goes to a listener set
 * directly, or otherwise into a response event posted on the event bus. onCreate adjusts the
 * initial value from the arguments or saved state to a whole hour when it is missing, in the past
 * or exactly at midnight. onCreateDialog then splits that value into int fields, and those fields
 * supply the date of the result. The caller supplies the response event object through
 * setResponseEvent, and it is filled with the chosen date and time before posting.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractCalendarResponseEvent;

import org.joda.time.DateTime;

public class TimePickerDialogFragment<RESPONSETYPE extends AbstractCalendarResponseEvent> extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String SCHEDULED_DATETIME = "scheduled_datetime";
    private static final String RESPONSE = "response";
    private static final String SAVE_SCHEDULED_DATETIME = "saved_scheduled_datetime";

    private DateTime scheduledDateTime;
    private RESPONSETYPE responseEvent;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;

    /**
     * The returned fragment is raw-typed, so the caller fixes the event type through
     * setResponseEvent.
     */
    public static TimePickerDialogFragment newInstance(DateTime intialValue) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(SCHEDULED_DATETIME, intialValue);
        fragment.setArguments(arguments);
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
            // On a restore the response event comes back from saved state. A listener set through
            // setOnTimeSetListener is not saved and must be set again.
            scheduledDateTime = (DateTime) savedInstanceState.getSerializable(SAVE_SCHEDULED_DATETIME);
            responseEvent = (RESPONSETYPE) savedInstanceState.getSerializable(RESPONSE);
        }

        // als scheduledDateTime ontbreekt of voor now ligt, dan het volgende hele uur vanaf now.
        // Valt scheduledDateTime precies op middernacht, dan die dag op het volgende hele uur.
        if (scheduledDateTime == null || scheduledDateTime.isBeforeNow()) {
            // At 14:20 this adds 40 minutes, giving 15:00, with the seconds of now carried over.
            // At 23:50 it gives 00:00 of the next day.
            scheduledDateTime = DateTime.now()
                    .plusMinutes(60 - DateTime.now().getMinuteOfHour());
        } else if (scheduledDateTime.equals(scheduledDateTime.withTimeAtStartOfDay())) {
            // withTime keeps the chosen date and takes only the next whole hour's time of day. For
            // example, a midnight value becomes that date at 15:00 when it is now 14:20.
            scheduledDateTime = scheduledDateTime
                    .withTime(DateTime.now().plusMinutes(60 - DateTime.now().getMinuteOfHour()).toLocalTime());
        }
    }

    public void setResponseEvent(RESPONSETYPE responseEvent) {
        this.responseEvent = responseEvent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        hourOfDay = scheduledDateTime.getHourOfDay();
        minute = scheduledDateTime.getMinuteOfHour();
        year = scheduledDateTime.getYear();
        monthOfYear = scheduledDateTime.getMonthOfYear();
        dayOfMonth = scheduledDateTime.getDayOfMonth();
        // The initial hour and minute come from the adjusted value.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.PickerTheme, this, hourOfDay,
                minute, DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setTitle("");
        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // A direct listener takes precedence, and the event is then not posted. With neither one
        // set, the choice is dropped, but the dialog still closes.
        if (timeSetListener != null) {
            timeSetListener.onTimeSet(view, hourOfDay, minute);
        } else if (responseEvent != null) {
            // The date part comes from the fields set in onCreateDialog, so only the hour and
            // minute come from the picker.
            responseEvent.setDateTimeSet(new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute));
            BusProvider.getInstance().post(responseEvent);
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The hourOfDay and minute parameters of onTimeSet shadow the fields of the same name, so
        // the fields keep the initial value. That initial value is what gets saved, not the chosen
        // time.
        outState.putSerializable(SAVE_SCHEDULED_DATETIME, new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute));
        if (responseEvent != null) {
            outState.putSerializable(RESPONSE, responseEvent);
        }
        super.onSaveInstanceState(outState);
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }
}
