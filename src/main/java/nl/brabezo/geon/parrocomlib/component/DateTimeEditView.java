/*
 * Builds its row in code: an icon, the date and the time as TextViews. A click opens a
 * DatePickerDialog seeded from the current value. onDateSet keeps the chosen date and opens a
 * TimePickerDialog. onTimeSet joins the two into one DateTime for the listener. The view does not
 * store that result, so the caller decides whether to show it.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Shows a date and a time. A tap lets the user pick a date and then a time, and hands the result
 * to the OnDateTimeSelected listener; the shown value changes only through setDateAndTime.
 */
public class DateTimeEditView extends LinearLayout implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private TextView iconTextView;
    private TextView dateTextView;
    private TextView timeTextView;
    private DateTime dateTime;
    /**
     * Set by onDateSet and read by onTimeSet; while it is still null, onTimeSet reports nothing.
     */
    private LocalDate pickedDate;
    private OnDateTimeSelected onDateTimeSelected;

    public interface OnDateTimeSelected {
        void onDateTimeSelected(DateTime dateTime);
    }

    public DateTimeEditView(Context context) {
        this(context, null);
    }

    public DateTimeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 8 dp, converted once and used as the space on both sides of the date text.
        int margin = Utils.convertDpToPixel(context, 8);

        iconTextView = new TextView(context);
        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        iconTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_grey_dark));
        addView(iconTextView);

        dateTextView = new TextView(context);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dateTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
        LayoutParams dateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateParams.setMargins(margin, 0, margin, 0);
        addView(dateTextView, dateParams);

        timeTextView = new TextView(context);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeTextView.setTextColor(ContextCompat.getColor(context, R.color.parro_black));
        addView(timeTextView);

        // In the layout editor preview the icon stays empty and keeps the default typeface.
        if (!isInEditMode()) {
            iconTextView.setTypeface(StaticValues.getParroFont());
            // calendar glyph from the Parro font
            iconTextView.setText("\ue66d");
        }

        setOnClickListener(this);
    }

    public void setOnDateTimeSelected(OnDateTimeSelected onDateTimeSelected) {
        this.onDateTimeSelected = onDateTimeSelected;
    }

    /**
     * Shows the date and time; null leaves both empty.
     */
    public void setDateAndTime(DateTime dateTime) {
        this.dateTime = dateTime;
        if (dateTime == null) {
            dateTextView.setText("");
            timeTextView.setText("");
        }
        else {
            // The date pattern comes from a string resource, so its shape follows the app's
            // translation. The time is always 24-hour HH:mm, e.g. 14:05, whatever the device
            // setting.
            dateTextView.setText(dateTime.toString(DateTimeFormat.forPattern(Constants.getString(R.string.calendar_item_detail_format_no_time))));
            timeTextView.setText(dateTime.toString("HH:mm"));
        }
    }

    /**
     * A disabled view is greyed out and cannot be tapped.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickable follows enabled, and alpha 0.5 dims the whole row including its three texts.
        setClickable(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        // Starts from the shown value, or from now when there is none.
        DateTime start = dateTime != null ? dateTime : DateTime.now();
        // Android months run 0 to 11 and Joda months 1 to 12, so one is taken off here and added
        // back in onDateSet; e.g. March is 3 in Joda and 2 in the dialog.
        new DatePickerDialog(getContext(), R.style.PickerTheme, this,
                start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth()).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        pickedDate = new LocalDate(year, month + 1, dayOfMonth);
        // The time dialog starts at the shown time, or now, whichever date was just picked.
        DateTime start = dateTime != null ? dateTime : DateTime.now();
        new TimePickerDialog(getContext(), R.style.PickerTheme, this,
                start.getHourOfDay(), start.getMinuteOfHour(), DateFormat.is24HourFormat(getContext())).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Without a listener the choice is dropped. LocalDate.toDateTime(LocalTime) places the
        // result in the default time zone.
        if (onDateTimeSelected != null && pickedDate != null) {
            onDateTimeSelected.onDateTimeSelected(pickedDate.toDateTime(new LocalTime(hourOfDay, minute)));
        }
    }
}
