/*
 * Passes along the scrolling View of a fragment that became visible. The reference is stored as
 * given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import android.view.View;

public class FragmentVisibleEvent {

    private View scrollingView;

    public FragmentVisibleEvent(View scrollingView) {
        this.scrollingView = scrollingView;
    }

    public View getScrollingView() {
        return scrollingView;
    }

}
