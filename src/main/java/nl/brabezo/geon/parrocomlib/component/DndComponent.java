/*
 * One RDoNotDisturbPrimer holds all the settings. Each DayRow reads its day through getStart and
 * getEnd. It writes back through setWindow when the day is ticked or a pin is released, and then
 * tells the listener. Inside, times are minutes since midnight, 0 to 1440, and become LocalTime
 * only when they are read from or written to the primer. updateRows redraws every row from the
 * primer and runs after each new primer or edit mode. While dragging, RangeBar moves only its own
 * copy of the window and hands it to its DayRow on release.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Edits the do-not-disturb settings: one row per weekday, Monday first. A ticked day has a window
 * in which the person can be reached, set with the two pins of its bar; outside the window, and
 * all day on a day that is not ticked, the person is not disturbed. In edit mode off the rows
 * only show the settings.
 */
public class DndComponent extends LinearLayout {

    /**
     * All minute values lie in 0 to 1440; 1440 stands for the end of the day.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int STEP_MINUTES = 15;
    /**
     * The window a newly ticked day gets: 08:00 to 17:00, i.e. minutes 480 to 1020.
     */
    private static final int DEFAULT_START = 8 * 60;
    private static final int DEFAULT_END = 17 * 60;
    private static final Locale DUTCH = new Locale("nl", "NL");

    private final DayRow[] dayRows = new DayRow[7];
    /**
     * Never null, since setRDoNotDisturb falls back to a new primer too; getStart and getEnd read
     * it without a check.
     */
    private RDoNotDisturbPrimer doNotDisturbPrimer = new RDoNotDisturbPrimer();
    /**
     * When false, the tick boxes and bars are disabled but still show the values.
     */
    private boolean editMode = true;
    private DndListener dndListener;

    public interface DndListener {
        /**
         * A pin was let go after moving a window.
         */
        void onPinReleased();

        /**
         * A day was ticked or unticked.
         */
        void onDaySettingChanged();
    }

    public DndComponent(Context context) {
        this(context, null);
    }

    public DndComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Joda weekdays run from 1 (Monday) to 7 (Sunday).
        for (int day = 1; day <= 7; day++) {
            dayRows[day - 1] = new DayRow(context, day);
            addView(dayRows[day - 1]);
        }
        // Fills the rows from the new empty primer, so the view shows something before
        // setRDoNotDisturb is called.
        updateRows();
    }

    public void setDndListener(DndListener dndListener) {
        this.dndListener = dndListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        updateRows();
    }

    public void setRDoNotDisturb(RDoNotDisturbPrimer doNotDisturbPrimer) {
        // The given primer is kept, not copied: edits go straight into the caller's object, and
        // getDoNotDisturbPrimer returns that same instance.
        this.doNotDisturbPrimer = doNotDisturbPrimer != null ? doNotDisturbPrimer : new RDoNotDisturbPrimer();
        updateRows();
    }

    /**
     * The settings as the user left them.
     */
    public RDoNotDisturbPrimer getDoNotDisturbPrimer() {
        return doNotDisturbPrimer;
    }

    private void updateRows() {
        for (DayRow dayRow : dayRows) {
            dayRow.update();
        }
    }

    /**
     * Any value other than 1 to 6 falls to Sunday; the rows only pass 1 to 7.
     */
    private LocalTime getStart(int day) {
        switch (day) {
            case 1: return doNotDisturbPrimer.getMondayStart();
            case 2: return doNotDisturbPrimer.getTuesdayStart();
            case 3: return doNotDisturbPrimer.getWednesdayStart();
            case 4: return doNotDisturbPrimer.getThursdayStart();
            case 5: return doNotDisturbPrimer.getFridayStart();
            case 6: return doNotDisturbPrimer.getSaturdayStart();
            default: return doNotDisturbPrimer.getSundayStart();
        }
    }

    private LocalTime getEnd(int day) {
        switch (day) {
            case 1: return doNotDisturbPrimer.getMondayEnd();
            case 2: return doNotDisturbPrimer.getTuesdayEnd();
            case 3: return doNotDisturbPrimer.getWednesdayEnd();
            case 4: return doNotDisturbPrimer.getThursdayEnd();
            case 5: return doNotDisturbPrimer.getFridayEnd();
            case 6: return doNotDisturbPrimer.getSaturdayEnd();
            default: return doNotDisturbPrimer.getSundayEnd();
        }
    }

    /**
     * Start and end are always written together; both are null for a day that is not ticked.
     */
    private void setWindow(int day, LocalTime start, LocalTime end) {
        switch (day) {
            case 1: doNotDisturbPrimer.setMondayStart(start); doNotDisturbPrimer.setMondayEnd(end); break;
            case 2: doNotDisturbPrimer.setTuesdayStart(start); doNotDisturbPrimer.setTuesdayEnd(end); break;
            case 3: doNotDisturbPrimer.setWednesdayStart(start); doNotDisturbPrimer.setWednesdayEnd(end); break;
            case 4: doNotDisturbPrimer.setThursdayStart(start); doNotDisturbPrimer.setThursdayEnd(end); break;
            case 5: doNotDisturbPrimer.setFridayStart(start); doNotDisturbPrimer.setFridayEnd(end); break;
            case 6: doNotDisturbPrimer.setSaturdayStart(start); doNotDisturbPrimer.setSaturdayEnd(end); break;
            default: doNotDisturbPrimer.setSundayStart(start); doNotDisturbPrimer.setSundayEnd(end); break;
        }
    }

    private static int toMinutes(LocalTime time) {
        // Seconds and milliseconds are dropped, e.g. 23:59:59.999 gives 1439.
        return time.getHourOfDay() * 60 + time.getMinuteOfHour();
    }

    /**
     * The end of the day is stored as the last millisecond of the day, as LocalTime has no 24:00.
     */
    private static LocalTime toLocalTime(int minutes) {
        if (minutes >= MINUTES_PER_DAY) {
            return new LocalTime(23, 59, 59, 999);
        }
        return new LocalTime(minutes / 60, minutes % 60);
    }

    private static String format(int minutes) {
        // Locale.US keeps plain ASCII digits; 480 prints as 08:00 and 1440 as 24:00.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * One weekday: a tick box with the day's name, the bar with the window, and the window as text.
     */
    private class DayRow extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

        private final int day;
        private final CheckBox checkBox;
        private final RangeBar rangeBar;
        private final TextView windowTextView;

        DayRow(Context context, int day) {
            super(context);
            this.day = day;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = Utils.convertDpToPixel(context, 4);
            setPadding(0, padding, 0, padding);

            // The day names are always Dutch, whatever the device language.
            checkBox = new CheckBox(context);
            // A Monday in any week gives the name of the day.
            checkBox.setText(new LocalDate(2018, 1, day).dayOfWeek().getAsShortText(DUTCH));
            checkBox.setOnCheckedChangeListener(this);
            addView(checkBox, new LayoutParams(Utils.convertDpToPixel(context, 72), LayoutParams.WRAP_CONTENT));

            rangeBar = new RangeBar(context, this);
            // Zero width with weight 1 lets the bar take the room left between the fixed-width
            // tick box and text.
            addView(rangeBar, new LayoutParams(0, Utils.convertDpToPixel(context, 32), 1f));

            windowTextView = new TextView(context);
            windowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            windowTextView.setGravity(Gravity.END);
            addView(windowTextView, new LayoutParams(Utils.convertDpToPixel(context, 96), LayoutParams.WRAP_CONTENT));
        }

        void update() {
            LocalTime start = getStart(day);
            LocalTime end = getEnd(day);
            // A day counts as ticked only when both ends are set; a single null end shows it as
            // not reachable.
            boolean reachable = start != null && end != null;

            // The listener is removed while the box is set. Otherwise onCheckedChanged would write
            // the default window over the stored one and call update again.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(reachable);
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setEnabled(editMode);

            // The bar takes touches only in edit mode on a ticked day.
            rangeBar.setEnabled(editMode && reachable);
            if (reachable) {
                int endMinutes = toMinutes(end);
                // 23:59:59.999 stands for the end of the day
                if (end.getHourOfDay() == 23 && end.getMinuteOfHour() == 59) {
                    // Any end at 23:59, with or without seconds, is shown and dragged as 24:00.
                    endMinutes = MINUTES_PER_DAY;
                }
                rangeBar.setWindow(toMinutes(start), endMinutes);
                showWindow(toMinutes(start), endMinutes);
            }
            else {
                // -1 for both hides the window and pins and makes the bar ignore touches.
                rangeBar.setWindow(-1, -1);
                windowTextView.setText(Constants.getString(R.string.dnd_whole_day));
            }
        }

        void showWindow(int startMinutes, int endMinutes) {
            windowTextView.setText(format(startMinutes) + " - " + format(endMinutes));
        }

        void onWindowReleased(int startMinutes, int endMinutes) {
            // Pins stop on quarter hours and start stays at least one step below end, so only the
            // end can reach 1440, stored as 23:59:59.999.
            setWindow(day, toLocalTime(startMinutes), toLocalTime(endMinutes));
            if (dndListener != null) {
                dndListener.onPinReleased();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Ticking always starts from 08:00 to 17:00, because unticking wrote nulls over
                // the earlier window.
                setWindow(day, toLocalTime(DEFAULT_START), toLocalTime(DEFAULT_END));
            }
            else {
                setWindow(day, null, null);
            }
            // Redraws this row only, which also enables or disables its bar for the new state.
            update();
            if (dndListener != null) {
                dndListener.onDaySettingChanged();
            }
        }
    }

    /**
     * Bar for the 24 hours of a day with a pin at the start and one at the end of the window. A pin
     * moves in steps of a quarter hour, and never past the other pin.
     */
    private static class RangeBar extends View {

        private final DayRow dayRow;
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float pinRadius;
        /**
         * The window in minutes, which the bar keeps itself while dragging; -1 means none.
         */
        private int startMinutes = -1;
        private int endMinutes = -1;
        /**
         * Which pin the current gesture moves, chosen on ACTION_DOWN and kept until the next one.
         */
        private boolean draggingStart;

        RangeBar(Context context, DayRow dayRow) {
            super(context);
            this.dayRow = dayRow;
            pinRadius = Utils.convertDpToPixel(context, 8);
            trackPaint.setColor(ContextCompat.getColor(context, R.color.parro_grey));
            trackPaint.setStrokeWidth(Utils.convertDpToPixel(context, 2));
            windowPaint.setColor(ContextCompat.getColor(context, R.color.parro_secundary));
            windowPaint.setStrokeWidth(Utils.convertDpToPixel(context, 4));
            pinPaint.setColor(ContextCompat.getColor(context, R.color.parro_secundary));
        }

        /**
         * -1 for both shows no window.
         */
        void setWindow(int startMinutes, int endMinutes) {
            this.startMinutes = startMinutes;
            this.endMinutes = endMinutes;
            invalidate();
        }

        private float toX(int minutes) {
            // The track is inset by one pin radius at both ends so that pins at 0 and 1440 are not
            // clipped. E.g. a width of 316 px with radius 8 leaves 300 px, so 720 minutes sits at
            // 8 + 150 = 158.
            float width = getWidth() - 2 * pinRadius;
            return pinRadius + width * minutes / MINUTES_PER_DAY;
        }

        private int toMinutes(float x) {
            float width = getWidth() - 2 * pinRadius;
            // Reverses toX, rounds to the nearest quarter hour and clamps to 0 to 1440. With the
            // sizes above, x 160 gives 152 / 300 * 1440 = 729.6, which is 48.64 steps, rounded to
            // 49, so 735.
            int minutes = Math.round((x - pinRadius) / width * MINUTES_PER_DAY / STEP_MINUTES) * STEP_MINUTES;
            return Math.max(0, Math.min(MINUTES_PER_DAY, minutes));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float y = getHeight() / 2f;
            canvas.drawLine(toX(0), y, toX(MINUTES_PER_DAY), y, trackPaint);
            if (startMinutes >= 0 && endMinutes >= 0) {
                canvas.drawLine(toX(startMinutes), y, toX(endMinutes), y, windowPaint);
                // Pins are drawn half transparent when the bar is disabled.
                pinPaint.setAlpha(isEnabled() ? 255 : 128);
                canvas.drawCircle(toX(startMinutes), y, pinRadius, pinPaint);
                canvas.drawCircle(toX(endMinutes), y, pinRadius, pinPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a window there is nothing to drag; returning false passes the touch on.
            if (!isEnabled() || startMinutes < 0) {
                return false;
            }
            int minutes = toMinutes(event.getX());
            switch (event.getActionMasked()) {
                // On equal distance, as with a touch midway between the pins, the start pin moves.
                case MotionEvent.ACTION_DOWN:
                    // The pin nearest to the touch is moved.
                    draggingStart = Math.abs(minutes - startMinutes) <= Math.abs(minutes - endMinutes);
                    // Keeps a scrolling parent from taking over the drag for the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveTo(minutes);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveTo(minutes);
                    return true;
                case MotionEvent.ACTION_UP:
                    moveTo(minutes);
                    // Only a finished drag writes to the primer; ACTION_CANCEL stores nothing.
                    dayRow.onWindowReleased(startMinutes, endMinutes);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    return true;
            }
            return false;
        }

        private void moveTo(int minutes) {
            if (draggingStart) {
                // Each pin stays at least one step from the other, so the window is never shorter
                // than 15 minutes; e.g. with the end at 600, the start stays at 585 or less.
                startMinutes = Math.min(minutes, endMinutes - STEP_MINUTES);
            }
            else {
                endMinutes = Math.max(minutes, startMinutes + STEP_MINUTES);
            }
            // The row's text follows the drag live, while the primer changes only on release.
            dayRow.showWindow(startMinutes, endMinutes);
            invalidate();
        }
    }
}
