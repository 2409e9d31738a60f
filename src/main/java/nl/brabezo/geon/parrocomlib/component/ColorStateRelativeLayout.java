/*
 * Adds four custom drawable states (pink, green, purple and gold) to a RelativeLayout so that
 * state-list drawables can select a color. Each setter clears all four flags before setting its
 * own, so at most one state is active. It then calls refreshDrawableState, which makes the
 * framework call onCreateDrawableState, where the active state is merged in. resetStates only
 * clears the flags; the drawable state is rebuilt at the next refresh.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import nl.brabezo.geon.parrocomlib.R;

public class ColorStateRelativeLayout extends RelativeLayout {
    private static final int[] PINK_STATE = {R.attr.state_pink};
    private static final int[] GREEN_STATE = {R.attr.state_green};
    private static final int[] PURPLE_STATE = {R.attr.state_purple};
    private static final int[] GOLD_STATE = {R.attr.state_gold};


    private boolean pinkState = false;
    private boolean greenState = false;
    private boolean purpleState = false;
    private boolean goldState = false;

    public ColorStateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorStateRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Four extra slots are reserved, one per custom state, because mergeDrawableStates writes
        // into the spare room at the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);

        if (pinkState) {
            mergeDrawableStates(drawableState, PINK_STATE);
        }

        if (greenState) {
            mergeDrawableStates(drawableState, GREEN_STATE);
        }

        if (purpleState) {
            mergeDrawableStates(drawableState, PURPLE_STATE);
        }

        if (goldState) {
            mergeDrawableStates(drawableState, GOLD_STATE);
        }

        return drawableState;
    }

    public void setPinkState(boolean state) {
        // Because the flags are cleared first, passing false leaves no color state active.
        invalidateStates();
        this.pinkState = state;
        refreshDrawableState();
    }

    public void setGreenState(boolean state) {
        invalidateStates();
        this.greenState = state;
        refreshDrawableState();
    }

    public void setPurpleState(boolean state) {
        invalidateStates();
        this.purpleState = state;
        refreshDrawableState();
    }

    public void setGoldState(boolean state) {
        invalidateStates();
        this.goldState = state;
        refreshDrawableState();
    }

    private void invalidateStates() {
        this.pinkState = false;
        this.greenState = false;
        this.purpleState = false;
        this.goldState = false;
    }

    public void resetStates() {
        invalidateStates();
    }
}
