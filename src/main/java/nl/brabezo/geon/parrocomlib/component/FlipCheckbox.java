/*
 * A checkbox that shows an icon string instead of a tick and, when the user taps it, flips around
 * its vertical axis, swapping the icon text and background fill halfway through the turn. Taps go
 * through onCheckedChanged to the flip animator, whose update listener restyles the
 * GradientDrawable background. Programmatic checks go through the setChecked override, which
 * restyles at once without rotating. Both paths read the shared selectedColor and unselectedColor,
 * which the three-argument setChecked sets. The view's background must be a GradientDrawable,
 * because every restyle casts it.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class FlipCheckbox extends AppCompatCheckBox implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fill for the checked look. It starts as parro_primary and is replaced only by the
     * three-argument setChecked.
     */
    private int selectedColor;
    /**
     * Fill, and in the flip also the stroke, for the unchecked look. It is assigned only by the
     * three-argument setChecked.
     */
    private int unselectedColor;
    private String custumIcon;
    private String custumUnselectedIcon;

    private ObjectAnimator flipAnimator;
    private ObjectAnimator resetAnimator;
    private int strokeWidth = Utils.convertDpToPixel(getContext(), 1);

    public FlipCheckbox(Context context) {
        this(context, null);
    }

    public FlipCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Icon strings are drawn with this font.
        setTypeface(StaticValues.getParroFont());
        setOnCheckedChangeListener(this);
        // Checking runs rotationY from -180 to 0. reverse() runs the same animator from 0 back to
        // -180 for unchecking.
        flipAnimator = ObjectAnimator.ofFloat(this, "rotationY", -180f, 0f);
        flipAnimator.setDuration(300);
        selectedColor = ContextCompat.getColor(context, R.color.parro_primary);
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The look swaps once the view passes edge-on at -90 degrees, so the change is
                // hidden. While checking, a frame at -120 changes nothing, and -90 and every later
                // frame apply the icon and selected colours. Unchecking in reverse applies the
                // unselected look from -90 down to -180.
                if (isChecked()) {
                    if ((Float) animation.getAnimatedValue() >= -90f) {
                        setText(getIcon());
                        // mutate() gives this view its own drawable state, so recolouring does not
                        // reach other views that share the same background resource.
                        GradientDrawable gd = (GradientDrawable) getBackground().mutate();
                        gd.setColor(selectedColor);
                        gd.setStroke(strokeWidth, ContextCompat.getColor(getContext(), R.color.parro_white));
                    }
                } else {
                    if ((Float) animation.getAnimatedValue() <= -90f) {
                        setText(getUnselectedIcon());
                        GradientDrawable gd = (GradientDrawable) getBackground().mutate();
                        gd.setColor(unselectedColor);
                        gd.setStroke(strokeWidth, unselectedColor);

                    }

                }
            }
        });

        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // With only an end value of 0 and zero duration, starting this snaps rotationY straight to
        // 0 from wherever it is.
        resetAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0f);
        resetAnimator.setDuration(0);
    }

    public boolean setChecked(boolean checked, int selectedColor, int unselectedColor) {
        // While a flip is running the call is refused and the colours stay as they were. The
        // caller gets false and may retry later.
        if (flipAnimator.isRunning()) {
            return false;
        } else {
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            setChecked(checked);
            return true;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        GradientDrawable gd = (GradientDrawable) getBackground().mutate();
        // Restyling is skipped while pressed because a tap's flip applies the colours mid-turn.
        // Doing it here would show the new colour before the view has turned.
        if (!isPressed()) {
            if (isChecked()) {
                gd.setColor(selectedColor);
                gd.setStroke(strokeWidth, ContextCompat.getColor(getContext(), R.color.parro_white));
            } else {
                gd.setColor(unselectedColor);
                gd.setStroke(strokeWidth, ContextCompat.getColor(getContext(), R.color.transparant));
                setText(getUnselectedIcon());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed separates taps, which animate, from programmatic changes, which only swap the
        // icon text without rotation.
        if (buttonView.isPressed()) {
            if (isChecked()) {
                flipAnimator.start();
            } else {
                flipAnimator.reverse();
            }
        } else {
            if (isChecked()) {
                setText(getIcon());
            } else {
                setText(getUnselectedIcon());
            }
        }
    }

    /**
     * An unchecking flip leaves the view at rotationY -180, and this snaps it back to 0. A checked
     * view already rests at 0, so nothing runs.
     */
    public void resetFlip() {
        if (!isChecked()) {
            resetAnimator.start();
        }
    }

    public void setCustumIcon(String customIcon) {
        this.custumIcon = customIcon;
    }

    private String getIcon() {
        // A null custom icon falls back to the built-in glyph. The unselected icon falls back to
        // empty text instead.
        return custumIcon == null ? "\ue634" : custumIcon;
    }

    private String getUnselectedIcon() {
        return custumUnselectedIcon == null ? "" : custumUnselectedIcon;
    }

    public void setCustumUnselectedIcon(String custumUnselectedIcon) {
        this.custumUnselectedIcon = custumUnselectedIcon;
    }
}
