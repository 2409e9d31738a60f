/*
 * Only changes which rows get a divider; offsets and drawing come from DividerItemDecoration.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows of a RecyclerView, but not after the last row.
 */
public class DividerNotAfterFinalItemDecoration extends DividerItemDecoration {

    public DividerNotAfterFinalItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected boolean hasDividerAfter(int position, RecyclerView parent) {
        // With 5 items, positions 0 to 3 get a divider and position 4 does not; without an
        // adapter, no row gets one.
        return parent.getAdapter() != null && position < parent.getAdapter().getItemCount() - 1;
    }
}
