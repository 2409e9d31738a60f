package nl.brabezo.geon.parrocomlib.component;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Assumes the RecyclerView uses a LinearLayoutManager and has an adapter; otherwise the casts or
 * item count fail.
 */
public abstract class FloatingHeaderUpdateScrollListener extends RecyclerView.OnScrollListener {

    /**
     * On recyclerview scrolled for FloatingHeaderViewItems. Fires onTopReached when the first item is fully visible,
     * otherwise fires onNewDate with the first visible item position.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            onTopReached();
        } else {
            // Position is -1 (NO_POSITION) when nothing is visible, so that case is skipped.
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (position >= 0) {
                onNewDate(position);
            }
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Number of items at least partly on screen; for example first 3 and last 7 gives 7 + 1 -
        // 3 = 5.
        long totalVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1 - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // When every item fits on screen there is nothing to scroll, so no scroll state callbacks
        // fire.
        if (totalVisible < recyclerView.getAdapter().getItemCount()) {
            switch (newState) {
                // Settling is reported as idle, so only an active drag counts as scrolling.
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    onScrollingIdle();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    onScrolling();
                    break;

            }
        }
    }


    /**
     * Triggers when a new date is found for the first visibel item
     * Should be used to notify the user what date it is.
     * @param position first visible item position
     */
    protected abstract void onNewDate(int position);

    protected abstract void onTopReached();

    protected abstract void onScrolling();

    protected abstract void onScrollingIdle();

}
