/*
 * Custom ViewGroup with two children: an ImageView that shows the refresh drawable, added in the
 * constructor, and the content view, found by ensureTarget. Both children get the padded area, but
 * only the content is laid out shifted down by currentOffsetTop. Touches are taken over when the
 * content cannot scroll up and the finger moves down past the touch slop. After that, each move
 * sets the pull fraction and the offset, and the release either starts a refresh or animates back
 * to 0. The touch code, the offset animator and the fly-away animator all share refreshing,
 * currentOffsetTop and currentDragPercent.
 */
package nl.brabezo.geon.parrocomlib.component.pull2refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import nl.brabezo.geon.parrocomlib.util.Utils;

/**
 * Container for one scrolling view that refreshes when it is pulled down from the top. While
 * pulled and while refreshing, the content moves down and the refresh drawing (ParroRefreshView)
 * shows in the space above it.
 */
public class PullToRefreshView extends ViewGroup {

    /**
     * Full drag distance in dp, converted once to pixels in totalDragDistance.
     */
    private static final int DRAG_MAX_DISTANCE = 120;       // dp
    /**
     * The content moves half as far as the finger, so a refresh needs the finger to travel more
     * than twice totalDragDistance.
     */
    private static final float DRAG_RATE = .5f;
    /**
     * Duration in milliseconds for opening, and the longest time closing can take.
     */
    private static final int MAX_OFFSET_ANIMATION_DURATION = 700;

    private final ImageView refreshImageView;
    /**
     * Drawn inside refreshImageView; every position update goes both to this drawing and to the
     * target.
     */
    private final BaseRefreshView refreshView;
    private final int touchSlop;
    private final int totalDragDistance;

    private View target;
    private View deepRefreshView;
    private OnRefreshListener listener;

    private boolean refreshing;
    private boolean beingDragged;
    private float initialMotionY;
    /**
     * Id of the pointer the drag follows; ids stay fixed while pointer indices shift as fingers
     * come and go.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Distance in pixels of the content from its padded top, read back from the target after each
     * move.
     */
    private int currentOffsetTop;
    /**
     * The pull as a fraction of totalDragDistance; it goes above 1 while over-pulled.
     */
    private float currentDragPercent;
    private ValueAnimator offsetAnimator;
    private ValueAnimator flyAwayAnimator;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        totalDragDistance = Utils.convertDpToPixel(context, DRAG_MAX_DISTANCE);

        refreshImageView = new ImageView(context);
        // The drawing is given this view so it can reach the context.
        refreshView = new ParroRefreshView(context, this);
        refreshImageView.setImageDrawable(refreshView);
        // Added here, before any inflated children, so the content comes after it and ensureTarget
        // skips it.
        addView(refreshImageView);

        // A ViewGroup skips its own drawing by default; this turns drawing on.
        setWillNotDraw(false);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    /**
     * For content whose scrolling view lies deeper inside it: that view decides whether the
     * content is scrolled to the top, so a pull starts a refresh.
     */
    public void setDeepRefreshView(View deepRefreshView) {
        this.deepRefreshView = deepRefreshView;
    }

    /**
     * Shows or ends the refresh from code; the listener is not called.
     */
    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * Ends a running refresh with the drawing flying out to the right during the given number of
     * seconds, then closes the view. Starting a refresh, or ending one that is not running, goes
     * as setRefreshing(refreshing).
     */
    public void setRefreshing(boolean refreshing, int seconds) {
        // Starting a refresh, having none running, or a duration of 0 or less all fall through to
        // the plain close or open without a fly-out.
        if (refreshing || !this.refreshing || seconds <= 0) {
            setRefreshing(refreshing);
            return;
        }
        // A second fly-away request while one is running is dropped.
        if (flyAwayAnimator != null && flyAwayAnimator.isRunning()) {
            return;
        }
        // Example: 2 seconds moves offsetLeft from 0 to 1.5 over 2000 ms at a steady rate, and the
        // view closes when it ends.
        flyAwayAnimator = ValueAnimator.ofFloat(0f, 1.5f);
        flyAwayAnimator.setDuration(seconds * 1000L);
        flyAwayAnimator.setInterpolator(new LinearInterpolator());
        flyAwayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                refreshView.offsetLeft((Float) animation.getAnimatedValue());
            }
        });
        flyAwayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also fires on cancel. By then refreshing is already false, because the
                // private setRefreshing sets it before cancelling, so this call returns at once.
                setRefreshing(false);
            }
        });
        flyAwayAnimator.start();
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        // Repeated calls with the same state do nothing, so running animations are not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        // The target must be known before the offset animation can move it.
        ensureTarget();
        this.refreshing = refreshing;
        if (refreshing) {
            // A refresh started from code has no drag behind it, so the drawing jumps straight to
            // full pull.
            refreshView.setPercent(1f, true);
            animateOffsetTo(totalDragDistance, 1f);
            refreshView.start();
            // Only a release by the user passes notify, so code that starts a refresh is not
            // called back.
            if (notify && listener != null) {
                listener.onRefresh();
            }
        }
        else {
            // Stops a fly-away that is still running when closing is asked for directly.
            if (flyAwayAnimator != null) {
                flyAwayAnimator.cancel();
            }
            refreshView.stop();
            animateOffsetTo(0, 0f);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Keeps the last child that is not the refresh image. Once set it is never looked up again, so
     * later child changes are not seen.
     */
    private void ensureTarget() {
        if (target != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshImageView) {
                target = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();

        // Both children get exactly the padded size; the content is not made taller to make room
        // for the pull.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (target != null) {
            target.measure(width, height);
        }
        refreshImageView.measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();

        if (target != null) {
            // The offset is applied again on every layout, because a layout pass would otherwise
            // put moved content back at the top.
            target.layout(left, top + currentOffsetTop, right, bottom + currentOffsetTop);
        }
        // The drawing's view stays fixed; the drawing moves within its own bounds through
        // offsetTopAndBottom.
        refreshImageView.layout(left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w is the full width, padding included.
        refreshView.initiateDimens(w);
    }

    private boolean canChildScrollUp() {
        View scrollingView = deepRefreshView != null ? deepRefreshView : target;
        // canScrollVertically(-1) is true while the view can still scroll up, that is, while it is
        // not at its top.
        return scrollingView != null && scrollingView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // No drag starts while refreshing or while the content is away from its top, so the
        // content scrolls normally in those cases.
        if (!isEnabled() || target == null || refreshing || canChildScrollUp()) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                initialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                // The followed pointer is not in this event, so there is nothing to track.
                if (index < 0) {
                    return false;
                }
                // Only downward movement past the slop counts. initialMotionY stays at the down
                // point, so the slop distance is part of the pull.
                if (ev.getY(index) - initialMotionY > touchSlop) {
                    beingDragged = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Returning true takes the rest of the gesture from the content and sends it to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            // Without a drag, the event gets the default ViewGroup handling.
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float scrollTop = (ev.getY(index) - initialMotionY) * DRAG_RATE;
                currentDragPercent = scrollTop / totalDragDistance;
                // The finger is back above its start, so nothing moves and the event is not
                // consumed.
                if (currentDragPercent < 0) {
                    return false;
                }
                // Past the full drag distance the content follows ever slower, up to twice the
                // distance.
                float boundedPercent = Math.min(1f, currentDragPercent);
                // Example with totalDragDistance 240: scrollTop 300 gives extra 60 / 240 = 0.25,
                // tension (0.0625 - 0.0039) * 2 ≈ 0.117, and targetY 240 + 240 * 0.117 / 2 ≈ 254.
                float extra = Math.max(0, Math.min(scrollTop - totalDragDistance, totalDragDistance * 2f)) / totalDragDistance;
                // The curve peaks at extra 2, when scrollTop is three times the distance, with
                // tension 0.5. targetY therefore stops at 1.25 times the distance, which is 300 in
                // the example.
                float tension = (float) ((extra / 4) - Math.pow(extra / 4, 2)) * 2f;
                int targetY = (int) (totalDragDistance * boundedPercent + totalDragDistance * tension / 2);

                // The drawing gets the fraction before it is bounded, so it can be above 1.
                refreshView.setPercent(currentDragPercent, true);
                // setTargetOffsetTop takes a change rather than a position, so the current offset
                // is subtracted.
                setTargetOffsetTop(targetY - currentOffsetTop);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // The new finger takes over the drag, and initialMotionY is kept.
                activePointerId = ev.getPointerId(ev.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int index = ev.findPointerIndex(activePointerId);
                // When the pointer is missing, the pull counts as 0 and the view closes.
                float overScrollTop = index < 0 ? 0 : (ev.getY(index) - initialMotionY) * DRAG_RATE;
                beingDragged = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Example with totalDragDistance 240: a finger travel of 500 px gives 250 > 240
                // and refreshes; 400 px gives 200 and closes.
                if (overScrollTop > totalDragDistance) {
                    setRefreshing(true, true);
                }
                else {
                    animateOffsetTo(0, 0f);
                }
                return false;
            }
        }
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // When the followed finger lifts, the drag moves to the other of the first two
            // pointers; index 0 lifting hands over to index 1, and any other index to index 0.
            activePointerId = ev.getPointerId(pointerIndex == 0 ? 1 : 0);
        }
    }

    /**
     * Moves the content, and the drawing with it, to the given offset from the top.
     */
    private void animateOffsetTo(final int endOffset, final float endPercent) {
        // A running offset animation is stopped first, so two animations never move the content at
        // once.
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        final int fromOffset = currentOffsetTop;
        final float fromPercent = currentDragPercent;
        // Closing time scales with the pull: from 0.5 it takes 350 ms, and from 1 or more it takes
        // 700 ms. Opening always takes 700 ms.
        long duration = endOffset == 0
                ? Math.abs((long) (MAX_OFFSET_ANIMATION_DURATION * Math.min(1f, fromPercent)))
                : MAX_OFFSET_ANIMATION_DURATION;

        offsetAnimator = ValueAnimator.ofFloat(0f, 1f);
        offsetAnimator.setDuration(duration);
        offsetAnimator.setInterpolator(new DecelerateInterpolator(2f));
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // The offset moves from where the animation started, in step with the decelerating
                // fraction.
                int offset = fromOffset + (int) ((endOffset - fromOffset) * fraction);
                currentDragPercent = fromPercent + (endPercent - fromPercent) * fraction;
                // The invalidate flag is true only for animations that close the view.
                refreshView.setPercent(currentDragPercent, endOffset == 0);
                setTargetOffsetTop(offset - currentOffsetTop);
            }
        });
        offsetAnimator.start();
    }

    private void setTargetOffsetTop(int offset) {
        // A change of 0 skips all the work, including invalidate.
        if (target == null || offset == 0) {
            return;
        }
        target.offsetTopAndBottom(offset);
        refreshView.offsetTopAndBottom(offset);
        // Read back from the target so that the stored offset matches the real position however
        // the changes add up.
        currentOffsetTop = target.getTop() - getPaddingTop();
        invalidate();
    }
}
