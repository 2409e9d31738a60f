/*
 * A horizontal row of an icon glyph and a label in one text colour. The colour is read from the
 * iconTextColor attribute as a ColorStateList, or else as a single colour that defaults to
 * parro_black. The constructor inflates component_icon_text, takes the icon and label as the first
 * and second children of its inner LinearLayout and gives the icon the icon font. The setters then
 * change both texts, the colour or the size.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;

public class IconTextViewLayout extends LinearLayout {

    private TextView iconTextView;
    private TextView labelTextView;

    public IconTextViewLayout(Context context) {
        this(context, null);
    }

    public IconTextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.LEFT);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextColor, 0, 0);
        int color = ContextCompat.getColor(getContext(), R.color.parro_black);
        ColorStateList colorStateList;
        try {
            // getColorStateList returns null when the attribute is missing, and only then is the
            // single colour read, with parro_black as its default.
            colorStateList = a.getColorStateList(R.styleable.IconTextColor_iconTextColor);
            if (colorStateList == null) {
                color = a.getColor(R.styleable.IconTextColor_iconTextColor, ContextCompat.getColor(getContext(), R.color.parro_black));
            }
        } finally {
            a.recycle();
        }
        this.setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.component_icon_text, this, true);

        // The cast and index lookups depend on the layout's root being a LinearLayout with the
        // icon first and the label second.
        LinearLayout cm = (LinearLayout) getChildAt(0);
        iconTextView = (TextView) cm.getChildAt(0);
        labelTextView = (TextView) cm.getChildAt(1);
        iconTextView.setTypeface(StaticValues.getParroFont());
        if (colorStateList != null) {
            iconTextView.setTextColor(colorStateList);
            labelTextView.setTextColor(colorStateList);
        } else {
            iconTextView.setTextColor(color);
            labelTextView.setTextColor(color);
        }
    }

    public void setIconText(String text) {
        iconTextView.setText(text);
    }

    public void setLabelText(String text) {
        labelTextView.setText(text);
    }

    /**
     * Takes a colour resource id, resolves it with ContextCompat and applies it to both views,
     * replacing any ColorStateList from construction.
     */
    public void setTextColor(int color) {
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), color));
        labelTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * TextView.setTextSize(float) reads the size as scaled pixels (sp), applied to both views.
     */
    public void setSize(int size) {
        iconTextView.setTextSize(size);
        labelTextView.setTextSize(size);
    }

    public TextView getIconTextView() {
        return iconTextView;
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }

}
