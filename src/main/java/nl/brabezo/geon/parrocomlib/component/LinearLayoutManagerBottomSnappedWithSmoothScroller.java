/*
 * LinearLayoutManager, vertical by default, whose smoothScrollToPosition animates at a fixed 200
 * ms per inch of screen and stops with the target item's end aligned to the end of the list.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerBottomSnappedWithSmoothScroller extends LinearLayoutManager {

    private static final float MILLISECONDS_PER_INCH = 200f;

    public LinearLayoutManagerBottomSnappedWithSmoothScroller(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    public LinearLayoutManagerBottomSnappedWithSmoothScroller(Context context, int orientation,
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
            // The direction toward a target that is not laid out yet comes from the outer manager.
            return LinearLayoutManagerBottomSnappedWithSmoothScroller.this.computeScrollVectorForPosition(
                    targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Converts ms per inch to ms per pixel; at densityDpi 400 this is 200 / 400 = 0.5 ms,
            // so 1000 px take about 500 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Despite the class name, the target is aligned with the end of the list.
            return SNAP_TO_END;
        }
    }
}
