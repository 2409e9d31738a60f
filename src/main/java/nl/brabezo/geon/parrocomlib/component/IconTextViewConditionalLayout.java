/*
 * A horizontal row of an icon glyph and a label in one text colour, taken from the iconTextColor
 * attribute, that can display an invited state or a connected-parents count. The constructor
 * inflates the row and takes the icon and label as the first two children of its ConstraintLayout.
 * A third child marks the landscape variant, which makes the status methods write full sentences
 * instead of short numbers. setInvited and setConnectedParents each set the icon, label and colour
 * together.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;

public class IconTextViewConditionalLayout extends LinearLayout {

    private TextView iconTextView;
    private TextView labelTextView;
    private boolean landScape = false;

    public IconTextViewConditionalLayout(Context context) {
        this(context, null);
    }

    public IconTextViewConditionalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.LEFT);
        // A ColorStateList is preferred so state changes can alter the colour. getColorStateList
        // returns null when the attribute is absent, and the single colour then falls back to
        // parro_black.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextColor, 0, 0);
        int color = ContextCompat.getColor(getContext(), R.color.parro_black);
        ColorStateList colorStateList;
        try {
            colorStateList = a.getColorStateList(R.styleable.IconTextColor_iconTextColor);
            if (colorStateList == null) {
                color = a.getColor(R.styleable.IconTextColor_iconTextColor, ContextCompat.getColor(getContext(), R.color.parro_black));
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading it throws.
            a.recycle();
        }
        this.setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.component_icon_text_conditional, this, true);

        // This depends on the layout's child order, with the icon at index 0 and the label at
        // index 1 inside the first child.
        ConstraintLayout cm = (ConstraintLayout) getChildAt(0);
        iconTextView = (TextView) cm.getChildAt(0);
        labelTextView = (TextView) cm.getChildAt(1);
        iconTextView.setTypeface(StaticValues.getParroFont());
        // getChildAt returns null past the last child, so landscape means the inflated layout has
        // a third child.
        landScape = cm.getChildAt(2) != null;
        if (colorStateList != null) {
            iconTextView.setTextColor(colorStateList);
            labelTextView.setTextColor(colorStateList);
        } else {
            iconTextView.setTextColor(color);
            labelTextView.setTextColor(color);
        }
    }

    public void setInvited() {
        setIconText("\ue67e");
        // Portrait shows only the icon, with an empty label.
        if (landScape) {
            setLabelText("Uitnodiging verstuurd");
        } else {
            setLabelText("");
        }
        // setTextColor takes a colour resource id, not a colour value.
        setTextColor(R.color.parro_avatar_green_normal);
    }

    public void setConnectedParents(int parents) {
        // For example, 0 parents in landscape gives the plural text with the no_prefix string in
        // place of the number, in purple. 2 parents in portrait gives the label "2" in blue.
        // Negative counts match no branch and leave the row unchanged.
        if (parents == 0) {
            setIconText("\ue67d");
            if (landScape) {
                String prefix = Constants.getString(R.string.no_prefix);
                // The plural form is still chosen by the count of 0, while the prefix string fills
                // the format argument.
                setLabelText(Constants.getQuantityString(R.plurals.number_of_parents_coupled, parents, prefix));
            } else {
                setLabelText("");
            }
            setTextColor(R.color.parro_avatar_purple_normal);
        } else if (parents == 1) {
            setIconText("\ue67f");
            if (landScape) {
                setLabelText(Constants.getQuantityString(R.plurals.number_of_parents_coupled, parents, Integer.toString(parents)));
            } else {
                setLabelText(Integer.toString(parents));
            }
            setTextColor(R.color.parro_avatar_blue_normal);
        } else if (parents == 2) {
            setIconText("\ue678");
            if (landScape) {
                setLabelText(Constants.getQuantityString(R.plurals.number_of_parents_coupled, parents, Integer.toString(parents)));
            } else {
                setLabelText(Integer.toString(parents));
            }
            setTextColor(R.color.parro_avatar_blue_normal);
        } else if (parents >= 3) {
            setIconText("\ue679");
            if (landScape) {
                setLabelText(Constants.getQuantityString(R.plurals.number_of_parents_coupled, parents, Integer.toString(parents)));
            } else {
                setLabelText(Integer.toString(parents));
            }
            setTextColor(R.color.parro_avatar_blue_normal);
        }
    }

    public void setIconText(String text) {
        iconTextView.setText(text);
    }

    public void setLabelText(String text) {
        labelTextView.setText(text);
    }

    /**
     * Resolves the resource id with ContextCompat and applies it to both views, replacing any
     * ColorStateList set at construction.
     */
    public void setTextColor(int color) {
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), color));
        labelTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * TextView.setTextSize(float) reads the size as scaled pixels (sp).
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

    /**
     * This overrides the value detected at inflation and affects only later calls to setInvited
     * and setConnectedParents.
     */
    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }
}
