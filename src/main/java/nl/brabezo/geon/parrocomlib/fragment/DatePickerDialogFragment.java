/*
 * Shows a date-only picker dialog that starts at a scheduled date-time and reports the picked day.
 * newInstance puts the start value in the arguments. onCreate reads it back from the arguments or
 * from saved state, falling back to now plus 15 minutes. onCreateDialog splits that value into
 * fields and opens the picker. onDateSet either forwards the pick to a listener or fills the
 * response event and posts it on the bus, then dismisses the dialog. A listener or a response
 * event must be supplied before the user picks a date.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractCalendarResponseEvent;

import org.joda.time.DateTime;

/**
 * RESPONSETYPE is the event that receives the chosen date-time and is posted on the bus when no
 * listener is set.
 */
public class DatePickerDialogFragment<RESPONSETYPE extends AbstractCalendarResponseEvent> extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The first key is for the creation argument; the other two are used only for saved instance
     * state.
     */
    private static final String SCHEDULED_DATETIME = "scheduled_datetime";
    private static final String SAVE_SCHEDULED_DATETIME = "saved_scheduled_datetime";
    private static final String SAVED_RESPONSE_EVENT = "saved_response_event";

    /**
     * The int fields below are copied from scheduledDateTime in onCreateDialog; monthOfYear is
     * 1-based as in Joda, unlike the picker's 0-based month.
     */
    private DateTime scheduledDateTime;
    private int hourOfDay;
    private int minute;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /**
     * When set, this listener receives the pick in place of the bus post.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    private RESPONSETYPE responseEvent;


    /**
     * A null value passes onCreate's null check and gives the now-plus-15-minutes default.
     */
    public static DatePickerDialogFragment newInstance(DateTime scheduledDateTime) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment<>();
        Bundle args = new Bundle();
        args.putSerializable(SCHEDULED_DATETIME, scheduledDateTime);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResponseEvent(RESPONSETYPE responseEvent) {
        this.responseEvent = responseEvent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (getArguments() != null && getArguments().containsKey(SCHEDULED_DATETIME)) {
                scheduledDateTime = (DateTime) getArguments().getSerializable(SCHEDULED_DATETIME);
            }

        } else {
            scheduledDateTime = (DateTime) savedInstanceState.getSerializable(SAVE_SCHEDULED_DATETIME);
            // Unchecked cast; restoring the event lets a recreated dialog still post it after a
            // configuration change.
            responseEvent = (RESPONSETYPE) savedInstanceState.getSerializable(SAVED_RESPONSE_EVENT);
        }

        // If no scheduledDateTime is selected, default at DateTime.now plus 15 minutes
        if (scheduledDateTime == null) {
            scheduledDateTime = DateTime.now().plusMinutes(15);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        // Start the picker at the scheduled date and time
        hourOfDay = scheduledDateTime.getHourOfDay();
        minute = scheduledDateTime.getMinuteOfHour();
        year = scheduledDateTime.getYear();
        monthOfYear = scheduledDateTime.getMonthOfYear();
        dayOfMonth = scheduledDateTime.getDayOfMonth();

        // Android picker months run 0-11, so Joda month 3 (March) is passed as 2.
        return new DatePickerDialog(getContext(), R.style.PickerTheme, this, year, monthOfYear - 1, dayOfMonth);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);
        } else {
            // The picker reports a 0-based month, so 2 becomes Joda month 3; hour and minute are
            // kept from the scheduled time because this dialog picks only a date.
            DateTime dateTimeSet = new DateTime(year, monthOfYear + 1, dayOfMonth, hourOfDay, minute);
            // Without a listener, responseEvent must already have been given through
            // setResponseEvent or restored from saved state.
            responseEvent.setDateTimeSet(dateTimeSet);
            BusProvider.getInstance().post(responseEvent);
        }


        // Runs in both branches, so the dialog closes after any pick.
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fields hold the scheduled value shown when the dialog opened, not the picked day,
        // because onDateSet's parameters shadow them; onCreate reads this back under the same key.
        outState.putSerializable(SAVE_SCHEDULED_DATETIME, new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute));

        outState.putSerializable(SAVED_RESPONSE_EVENT, responseEvent);
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes precedence over the bus post in onDateSet.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }
}
