/*
 * Tracks which list positions have been visible during scrolling and reports them in batches. Each
 * scroll widens a first/last range, and a one-second CountDownTimer, started only if it is not
 * already running, passes that range to markVisiblePositionsRead when it finishes, then resets the
 * range to what is visible at that moment. It also calls scrolledToTop when the first visible
 * position moves onto or off position 0. The RecyclerView must use a LinearLayoutManager.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.os.CountDownTimer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MarkReadScrollListener extends RecyclerView.OnScrollListener {

    private CountDownTimer countDownTimer;
    private boolean running = false;

    private int currentVisibleItem;
    /**
     * The range starts empty (-1) and only grows until the timer resets it.
     */
    private int lastVisibleItem = -1;
    private int firstVisibleItem = 0;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        startCountDownTimer(recyclerView);
    }

    public void startCountDownTimer(RecyclerView recyclerView) {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int first = linearLayoutManager.findFirstVisibleItemPosition();

        // currentVisibleItem starts at 0, so a first scroll with position 3 at the top reports
        // false.
        if (first == 0 && currentVisibleItem > 0) {
            scrolledToTop(true);
        } else if (currentVisibleItem == 0 && first > 0) {
            scrolledToTop(false);
        }
        currentVisibleItem = first;

        int last = linearLayoutManager.findLastVisibleItemPosition();
        // -1 means nothing is laid out yet, so the range is read again after the next layout pass.
        if (last == -1) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                }
            });
        }

        if (last > lastVisibleItem) {
            lastVisibleItem = last;
        }
        if (currentVisibleItem < firstVisibleItem) {
            firstVisibleItem = currentVisibleItem;
        }

        // Lazily initialize new countDownTimer
        if (countDownTimer == null) {
            // The timer is created once, on the first call, together with the layout manager it
            // reads from.
            countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    running = false;
                    // The end is exclusive: e.g. items 3 to 7 visible, then 5 to 9 within the
                    // second, gives (3, 10).
                    markVisiblePositionsRead(firstVisibleItem, lastVisibleItem + 1);
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                }
            };
        }

        // While the timer runs, further scrolls only widen the range.
        if (!running) {
            countDownTimer.start();
            running = true;

        }
    }

    public int getFirstVisibleItem() {
        return currentVisibleItem;
    }

    protected abstract void markVisiblePositionsRead(int firstVisible, int lastVisible);

    protected abstract void scrolledToTop(boolean reachedTop);
}
