/*
 * Shows a number picker in an AlertDialog built by onCreateDialog and reports the chosen number on
 * the Otto bus. Range, start value and optional display labels come from the arguments set by
 * newInstance, while the title and button text are string resource ids given through setters.
 * onValueChange keeps the current selection in a field. onSaveInstanceState stores that field with
 * the range, labels and any set ids, and onCreate reads them back after recreation. Pressing the
 * button posts an OnNumberSelectedEvent with the picker's value and dismisses the dialog.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnNumberSelectedEvent;

public class NumberPickerDialogFragment extends BottomSheetDialogFragment implements NumberPicker.OnValueChangeListener {
    private static final String CURRENT_VALUE = "current_value";
    private static final String DISPLAY_VALUES = "display_values";
    private static final String MAX_NUMBER = "max_number";
    private static final String MIN_NUMBER = "min_number";
    private static final String TITLE = "title";
    private static final String ACTION_BUTTON = "action_button";

    /**
     * Range and current value of the picker; defaultValue also follows the live selection through
     * onValueChange.
     */
    private int minNumber;
    private int maxNumber;
    private int defaultValue;
    private String[] displayValues;

    private NumberPicker numberPicker;
    private TextView planButton;
    /**
     * String resource ids set through the setters; null means the default title or button text is
     * used.
     */
    private Integer title;
    private Integer actionButton;

    public static NumberPickerDialogFragment newInstance(int minNumber, int maxNumber, int defaultValue) {
        NumberPickerDialogFragment numberPickerDialogFragment = new NumberPickerDialogFragment();
        Bundle pickerBundle = new Bundle();
        pickerBundle.putInt(MIN_NUMBER, minNumber);
        pickerBundle.putInt(MAX_NUMBER, maxNumber);
        pickerBundle.putInt(CURRENT_VALUE, defaultValue);
        numberPickerDialogFragment.setArguments(pickerBundle);
        return numberPickerDialogFragment;
    }

    public static NumberPickerDialogFragment newInstance(int minNumber, int maxNumber, int defaultValue, String[] displayValues) {
        NumberPickerDialogFragment numberPickerDialogFragment = new NumberPickerDialogFragment();
        Bundle pickerBundle = new Bundle();

        pickerBundle.putInt(MIN_NUMBER, minNumber);
        pickerBundle.putInt(MAX_NUMBER, maxNumber);
        pickerBundle.putInt(CURRENT_VALUE, defaultValue);
        pickerBundle.putStringArray(DISPLAY_VALUES, displayValues);
        numberPickerDialogFragment.setArguments(pickerBundle);
        return numberPickerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null && getArguments() != null) {
            this.minNumber = getArguments().getInt(MIN_NUMBER);
            this.maxNumber = getArguments().getInt(MAX_NUMBER);

            // A negative maximum is raised to 0. For example, a max of -3 becomes 0, so the range
            // runs from minNumber to 0.
            if(this.maxNumber < 0) {
                this.maxNumber = 0;
            }

            this.defaultValue = getArguments().getInt(CURRENT_VALUE);

            if(getArguments().containsKey(DISPLAY_VALUES)) {
                this.displayValues = getArguments().getStringArray(DISPLAY_VALUES);
            }
        } else if(savedInstanceState != null) {
            this.minNumber = savedInstanceState.getInt(MIN_NUMBER);
            this.maxNumber = savedInstanceState.getInt(MAX_NUMBER);
            this.defaultValue = savedInstanceState.getInt(CURRENT_VALUE);
            this.displayValues = savedInstanceState.getStringArray(DISPLAY_VALUES);
            if(savedInstanceState.containsKey(TITLE)) {
                this.title = savedInstanceState.getInt(TITLE);
            }
            if(savedInstanceState.containsKey(ACTION_BUTTON)) {
                this.actionButton = savedInstanceState.getInt(ACTION_BUTTON);
            }
        } else {
            // With neither arguments nor saved state, the picker falls back to a 0 to 100 range
            // starting at 1.
            this.minNumber = 0;
            this.maxNumber = 100;
            this.defaultValue = 1;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_number_picker, null);
        builder.setView(view);

        View titleView = inflater.inflate(R.layout.item_schedule_dialog_title, null);
        builder.setCustomTitle(titleView);
        TextView headerTextView = titleView.findViewById(R.id.header);
        headerTextView.setText(Constants.getString(title == null ? R.string.dialog_resource_amount_header : title));

        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(minNumber);
        numberPicker.setMaxValue(maxNumber);
        numberPicker.setOnValueChangedListener(this);
        // Wrapping is turned off before setValue, so an out-of-range start value is clamped to the
        // nearest end rather than wrapped around. For example, 150 with a 0 to 100 range shows
        // 100.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(defaultValue);

        // If set, display these strings instead of a number, but keep the return value the same.
        if (displayValues != null) {
            // NumberPicker requires at least maxNumber - minNumber + 1 labels, e.g. three strings
            // for a 1 to 3 range. getValue still returns the number, not the label.
            numberPicker.setDisplayedValues(displayValues);
        }

        planButton = (TextView) view.findViewById(R.id.plan_button);
        String buttonText = actionButton == null ? Constants.getString(R.string.pick_number_action_button) :
                Constants.getString(actionButton);
        planButton.setText(buttonText);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is delivered only as an OnNumberSelectedEvent on the bus, so a
                // subscriber must be registered to receive it. The dialog closes right after
                // posting.
                BusProvider.getInstance().post(new OnNumberSelectedEvent(numberPicker.getValue()));
                dismiss();
            }
        });

        planButton.setEnabled(true);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * title and actionButton are not stored in the arguments, so these setters must be called
     * before the dialog is created. After that they survive recreation only through
     * onSaveInstanceState.
     */
    public void setTitleInt(Integer titleInt) {
        this.title = titleInt;
    }

    public void setActionButtonInt(Integer buttonInt) {
        this.actionButton = buttonInt;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Keeping defaultValue in step with the wheel means onSaveInstanceState stores the current
        // selection, so after recreation the picker reopens on it.
        defaultValue = newVal;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(MIN_NUMBER, minNumber);
        outState.putInt(MAX_NUMBER, maxNumber);
        outState.putInt(CURRENT_VALUE, defaultValue);
        outState.putStringArray(DISPLAY_VALUES, displayValues);
        // Title and button ids are saved only when set, which matches the containsKey checks in
        // onCreate.
        if(title != null) {
            outState.putInt(TITLE, title);
        }
        if(actionButton != null) {
            outState.putInt(ACTION_BUTTON, actionButton);
        }

        super.onSaveInstanceState(outState);
    }
}
