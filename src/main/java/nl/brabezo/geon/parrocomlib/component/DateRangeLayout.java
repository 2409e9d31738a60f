/*
 * Shows a horizontal start–end date row inflated from component_date_range, with a calendar glyph
 * and a separator glyph drawn in the Parro font. Clicking either date calls the optional listener
 * with DateTime.now(); the caller picks the real date and writes it back with setStartDateText or
 * setEndDateText. The error methods color one date with parro_primary and play the shake
 * animation. resetErrorState sets both dates back to parro_black. setTextColor expects a color
 * resource id.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;

import org.joda.time.DateTime;

public class DateRangeLayout extends LinearLayout {
    private DatChangeListener datChangeListener;
    private TextView startDateTextView;
    private TextView endDateTextView;

    /**
     * Only the end date is affected, and the color remains until resetErrorState or setTextColor
     * is called.
     */
    public void setErrorEnddate() {
        this.endDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_primary));
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        this.endDateTextView.startAnimation(shake);
    }

    public void setErrorStartDate() {
        this.startDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_primary));
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        this.startDateTextView.startAnimation(shake);
    }

    public void resetErrorState() {
        this.startDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        this.endDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
    }

    public void setDateChangeListener(DatChangeListener datChangeListener) {
        this.datChangeListener = datChangeListener;
    }

    /**
     * Both callbacks receive the moment of the click, not a date read from the views.
     */
    public interface DatChangeListener {
        void onStartDateChanged(DateTime selectedDate);

        void onEndDateChanged(DateTime selectedDate);
    }

    /**
     * This constructor delegates to the attribute constructor so the layout is inflated.
     */
    public DateRangeLayout(Context context) {
        this(context, null);
    }

    public DateRangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.LEFT);
        setOrientation(HORIZONTAL);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.component_date_range, this, true);
        // Inflating with attachToRoot true adds the layout's root as child 0, and the date views
        // are looked up inside that child.
        LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
        this.startDateTextView = (TextView) linearLayout.findViewById(R.id.date_start);
        this.startDateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks are ignored.
                if (DateRangeLayout.this.datChangeListener != null) {
                    DateRangeLayout.this.datChangeListener.onStartDateChanged(DateTime.now());
                }
            }
        });
        this.endDateTextView = (TextView) linearLayout.findViewById(R.id.date_end);
        this.endDateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DateRangeLayout.this.datChangeListener != null) {
                    DateRangeLayout.this.datChangeListener.onEndDateChanged(DateTime.now());
                }
            }
        });
        TextView calenderIcon = (TextView) linearLayout.findViewById(R.id.calendar_icon);
        calenderIcon.setTypeface(StaticValues.getParroFont());
        // The icon and separator are glyphs from the Parro font, so the typeface must be set for
        // them to render.
        calenderIcon.setText("\ue66d");
        TextView separator = (TextView) linearLayout.findViewById(R.id.separator);
        separator.setTypeface(StaticValues.getParroFont());
        separator.setText("\ue652");
    }

    public void setStartDateText(String text) {
        this.startDateTextView.setText(text);
    }

    public void setEndDateText(String text) {
        this.endDateTextView.setText(text);
    }

    public void setTextColor(int color) {
        this.startDateTextView.setTextColor(ContextCompat.getColor(getContext(), color));
        this.endDateTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }
    public void setSize(int size) {
        // TextView.setTextSize(float) interprets the value as sp.
        this.startDateTextView.setTextSize(size);
        this.endDateTextView.setTextSize(size);
    }

    /**
     * The raw views are exposed so callers can style them beyond what the setters cover.
     */
    public TextView getStartDateTextView() {
        return startDateTextView;
    }

    public TextView getEndDateTextView() {
        return endDateTextView;
    }
}
