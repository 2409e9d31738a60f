/*
 * Lets the user pick a whole hour for the daily digest in a dialog built around a NumberPicker.
 * The starting hour arrives through the fragment arguments. Every scroll is copied into the hour
 * field, so a recreated dialog reopens on the last hour the user scrolled to. The plan button
 * posts the picker's current value on the bus and closes the dialog; nothing is handed back to the
 * caller directly.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DailyDigestSetTimeEvent;

/**
 * Picks the whole hour (0 to 23) at which the daily digest is sent; the chosen hour is posted on
 * the event bus as a DailyDigestSetTimeEvent.
 */
public class HourPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {
    /**
     * Key used both for the starting hour in the arguments and for the scrolled hour in the saved
     * state, so onCreate can read either one the same way.
     */
    private static final String CURRENT_HOUR = "current_hour";

    /**
     * Mirrors the picker value between onValueChange and onSaveInstanceState; it is read once in
     * onCreateDialog to position the picker.
     */
    private int hour;

    private NumberPicker numberPicker;

    /**
     * The hour is expected in the 0 to 23 range the picker uses; NumberPicker clamps values
     * outside its bounds when setValue is called.
     */
    public static HourPickerDialogFragment newInstance(int hour) {
        HourPickerDialogFragment hourPickerDialogFragment = new HourPickerDialogFragment();
        Bundle pickerBundle = new Bundle();
        pickerBundle.putInt(CURRENT_HOUR, hour);
        hourPickerDialogFragment.setArguments(pickerBundle);
        return hourPickerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved value is the hour last scrolled to, so it wins over the starting hour.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt(CURRENT_HOUR);
        } else if (getArguments() != null) {
            hour = getArguments().getInt(CURRENT_HOUR);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog takes ownership of the view through
        // setView.
        View view = inflater.inflate(R.layout.fragment_number_picker, null);
        builder.setView(view);

        View titleView = inflater.inflate(R.layout.item_schedule_dialog_title, null);
        builder.setCustomTitle(titleView);
        TextView headerTextView = titleView.findViewById(R.id.header);
        headerTextView.setText(Constants.getString(R.string.digest_hour_title));

        // Each hour is shown as a time, e.g. 8 as "08:00"; the picker value stays the hour itself.
        String[] displayValues = new String[24];
        for (int i = 0; i < 24; i++) {
            displayValues[i] = Constants.getString(R.string.digest_hour_format, i);
        }

        // The bounds are set before the displayed values, because setDisplayedValues needs an
        // array of at least max - min + 1 entries (here 23 - 0 + 1 = 24). Setting the value comes
        // last so it is clamped against the final bounds.
        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(23);
        numberPicker.setDisplayedValues(displayValues);
        numberPicker.setOnValueChangedListener(this);
        numberPicker.setValue(hour);

        TextView planButton = (TextView) view.findViewById(R.id.plan_button);
        planButton.setText(Constants.getString(R.string.pick_number_action_button));
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the picker rather than the hour field; both hold the same number because
                // onValueChange keeps them in step.
                BusProvider.getInstance().post(new DailyDigestSetTimeEvent(numberPicker.getValue()));
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Fires for every scroll step, so a quick fling from 3 to 7 passes through 4, 5 and 6
        // before settling on 7.
        hour = newVal;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before the super call so the value survives recreation and is read back first in
        // onCreate.
        outState.putInt(CURRENT_HOUR, hour);
        super.onSaveInstanceState(outState);
    }
}
