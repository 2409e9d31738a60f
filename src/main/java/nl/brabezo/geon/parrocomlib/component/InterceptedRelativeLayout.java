/*
 * RelativeLayout that keeps every touch gesture for itself.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Catch the touch events and prevent from sending it to a child view
 */
public class InterceptedRelativeLayout extends RelativeLayout {
    public InterceptedRelativeLayout(Context context) {
        super(context);
    }



    public InterceptedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true already for ACTION_DOWN sends the whole gesture to this layout's
        // onTouchEvent, so the children never receive it.
        return true;

    }

}
