/*
 * Calls onLoadMore when a vertical scroll nears the end of the list, at most once until the list
 * grows, and stops asking once the item count equals getServerTotal().
 */
package nl.brabezo.geon.parrocomlib.component;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Item count seen when the last load completed; a count above it clears the loading flag.
     */
    private long previousTotal = 0;
    private boolean loading = true;
    private int totalItemCount;

    // Total number of items in db
    private long serverTotal = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (dy == 0) {
            return;
        }

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // This compares against the count stored on the previous call, so on the first scroll
            // (0 - 2) the check passes; being within two items of the end counts as reached.
            final boolean endHasBeenReached = Math.max(
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition(),
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) >= totalItemCount - 2;

            if (!endHasBeenReached) {
                return;
            }
        }

        totalItemCount = recyclerView.getLayoutManager().getItemCount();

        // E.g. previousTotal 20 and the count now 40: the pending load counts as done,
        // previousTotal becomes 40, and onLoadMore(40) runs below.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (totalItemCount == getServerTotal()) { //Check if we have loaded the total amount of items from the server
            return;
        }
        // Load more items when no load is pending
        if (!loading) {

            // Passes the current item count, not a page number.
            onLoadMore(totalItemCount);

            loading = true;
        }
    }

    protected abstract long getServerTotal();

    protected abstract void onLoadMore(int currentPage);

}
