/*
 * Two RecyclerView passes work together: getItemOffsets reserves room next to each child that
 * hasDividerAfter accepts, and onDraw paints the drawable into that room. Both use the same test
 * and getDividerSize, so the painted line always fills exactly the gap that was reserved.
 * Subclasses choose which rows get a divider by overriding hasDividerAfter. The bounds Rect is
 * reused for every child to avoid allocating while drawing.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabezo.geon.parrocomlib.R;

/**
 * Draws the Parro line divider after each row of a RecyclerView: below the rows of a vertical
 * list, right of the rows of a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Drawable divider;
    private int orientation;
    private final Rect bounds = new Rect();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    /**
     * Whether a divider goes after the row at this adapter position.
     */
    protected boolean hasDividerAfter(int position, RecyclerView parent) {
        // The default gives every row a divider, the last one included.
        return true;
    }

    /**
     * A shape drawable without a size still gives a line of one pixel.
     */
    private int getDividerSize() {
        int size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child without an adapter position, as while it is being removed, gets no room; with a
        // null divider no row gets any.
        if (divider == null || position == RecyclerView.NO_POSITION || !hasDividerAfter(position, parent)) {
            outRect.set(0, 0, 0, 0);
        }
        else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, getDividerSize());
        }
        else {
            outRect.set(0, 0, getDividerSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || parent.getLayoutManager() == null) {
            return;
        }

        canvas.save();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasDividerAfter(position, parent)) {
                continue;
            }
            // These bounds include the decoration offsets and margins, so their bottom or right
            // edge is the far side of the room reserved in getItemOffsets.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == VERTICAL) {
                // Adding the translation keeps the divider with its row during item animations;
                // e.g. a row moved 10 px down draws its divider 10 px lower.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The line spans the parent between its paddings, not just the child's own width.
                divider.setBounds(parent.getPaddingLeft(), bottom - getDividerSize(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            }
            else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - getDividerSize(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
        canvas.restore();
    }
}
