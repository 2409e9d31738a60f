// Stand-in for com.daimajia.swipe:library (SwipeLayout), which no registry here serves. Only the
// members the app calls. As in the real one, the last child is the surface view and the child
// before it the bottom view, which lies at the right edge. open() moves the surface left by the
// bottom view's width to show it, close() moves it back, and a horizontal swipe on the layout
// does the same while swiping is enabled. Listeners hear when it has opened or closed.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles only one right-edge bottom view; the library also supports left, top and bottom drag
 * edges.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The bottom view stays in place under the surface. */
        LayDown,
        /** The bottom view is pulled in from the right together with the surface. */
        PullOut
    }

    private static final long ANIMATION_DURATION = 200;

    private final List<SimpleSwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean animating;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * Takes a SimpleSwipeListener; the library's takes its SwipeListener interface, which also
     * reports start open, start close, updates and hand release.
     */
    public void addSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public void open(boolean smooth) {
        setOpen(true, smooth);
    }

    public void close(boolean smooth) {
        setOpen(false, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 2) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // At the right edge under the surface, or just outside it to be pulled in.
            int edge = getWidth() - getPaddingRight();
            int bottomLeft = showMode == ShowMode.PullOut ? edge : edge - bottomView.getMeasuredWidth();
            bottomView.layout(bottomLeft, bottomView.getTop(), bottomLeft + bottomView.getMeasuredWidth(), bottomView.getBottom());
        }
        // A layout pass must not cut a running open or close short.
        if (!animating) {
            applyOffset(false);
        }
    }

    private void setOpen(boolean open, boolean smooth) {
        boolean changed = this.open != open;
        this.open = open;
        applyOffset(smooth && changed);
        if (changed && !smooth) {
            notifyListeners();
        }
    }

    /**
     * Moves the surface (and in PullOut mode the bottom view) to the open or closed position.
     */
    private void applyOffset(final boolean animate) {
        View surfaceView = getSurfaceView();
        View bottomView = getBottomView();
        if (surfaceView == null) {
            return;
        }
        float offset = open && bottomView != null ? -bottomView.getWidth() : 0;
        View[] moving = showMode == ShowMode.PullOut && bottomView != null
                ? new View[]{surfaceView, bottomView} : new View[]{surfaceView};
        for (View view : moving) {
            // The listener goes first, so a cancelled move tells no listener.
            view.animate().setListener(null);
            view.animate().cancel();
            if (animate) {
                view.animate().translationX(offset).setDuration(ANIMATION_DURATION);
            } else {
                view.setTranslationX(offset);
            }
        }
        animating = animate;
        if (animate) {
            surfaceView.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    notifyListeners();
                }
            });
        }
    }

    private void notifyListeners() {
        // A copy, as a listener may remove itself while being told.
        for (SimpleSwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // The list around this row must not scroll while it is swiped.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The surface does not follow the finger here, and any horizontal move past the
                // slop counts, unlike the library, which drags the surface along and on release
                // opens or closes by distance and speed.
                if (!swiping && Math.abs(event.getX() - downX) > touchSlop) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    // A swipe to the left opens, to the right closes.
                    setOpen(event.getX() < downX, true);
                }
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
