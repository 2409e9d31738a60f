/*
 * LinearLayoutManager, vertical by default, whose smoothScrollToPosition moves at a speed taken
 * from Constants and stops with the target item's start at the start of the list.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabezo.geon.parrocomlib.Constants;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    /**
     * Read once when the class is initialised; later changes in Constants are not seen.
     */
    private static final float MILLISECONDS_PER_INCH = Constants.getMillisPerInchScrollSpeed();

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation,
            boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position) {

        // A new scroller is made per call; startSmoothScroll stops any smooth scroll already
        // running.
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(
                recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);

    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction toward an item that is not laid out yet comes from this manager.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: the configured per-inch value divided by densityDpi, so at
            // 400 dpi a value of 100 would give 0.25 ms per pixel.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target item with the start of the list.
            return SNAP_TO_START;
        }
    }
}
