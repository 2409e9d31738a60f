/*
 * Abstract drawable owned and driven by a PullToRefreshView. The view feeds it its width, the pull
 * fraction, the vertical offset and the sideways fly-out progress through the abstract setters.
 * Subclasses draw from those values and run their animation through Animatable start and stop.
 */
package nl.brabezo.geon.parrocomlib.component.pull2refresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * The drawing shown above the content while a PullToRefreshView is pulled down or refreshing.
 * The view tells it how far it is pulled and moved; start and stop run its refresh animation.
 */
public abstract class BaseRefreshView extends Drawable implements Animatable {

    /**
     * Kept only so getContext can reach a context; the context passed to the constructor is not
     * stored.
     */
    private final PullToRefreshView refreshLayout;

    public BaseRefreshView(Context context, PullToRefreshView layout) {
        refreshLayout = layout;
    }

    public Context getContext() {
        // Returns null when the drawable was built without a layout.
        return refreshLayout != null ? refreshLayout.getContext() : null;
    }

    /**
     * Called with the width of the view whenever it changes, to size the drawing.
     */
    public abstract void initiateDimens(int parentWidth);

    /**
     * How far the view is pulled: 0 is closed, 1 is the full drag distance.
     */
    public abstract void setPercent(float percent, boolean invalidate);

    /**
     * Moves the drawing down (or up, when negative) along with the content.
     */
    public abstract void offsetTopAndBottom(int offset);

    /**
     * How far the drawing has moved out to the right while a refresh ends, from 0 upwards.
     */
    public abstract void offsetLeft(float pullProgress);

    public abstract void setInstructionText(String instructionText);

    @Override
    public int getOpacity() {
        // Reports translucency so that it is blended over what lies behind it.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * setAlpha and setColorFilter do nothing here, so a subclass that needs alpha or a filter must
     * apply it in its own drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
