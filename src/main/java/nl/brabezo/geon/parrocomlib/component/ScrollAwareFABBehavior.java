/*
 * A CoordinatorLayout behavior for a floating action button. It hides the button when content
 * scrolls down and shows it again on upward scroll. It also lifts the button above a Snackbar, or
 * above any overlapping sibling tagged "dependency_view", by setting its translationY.
 * layoutDependsOn picks the views to watch, and onDependentViewChanged recomputes the offset
 * whenever one of them moves or resizes.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * This two-argument signature is the one CoordinatorLayout uses to build a behavior named in
     * layout XML; both arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // RecyclerViews count as dependencies too, so the offset is recomputed when they change.
        if (dependency instanceof RecyclerView || dependency instanceof Snackbar.SnackbarLayout) {
            return true;
        }
	    else if("dependency_view".equals(dependency.getTag())) {
		    return true;
	    }

        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if(dependency instanceof Snackbar.SnackbarLayout) {
            // translationY minus height is negative while the Snackbar shows; for example height
            // 48 and translation 0 give -48. Math.min with 0 keeps the button from moving below
            // its resting place.
            child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        }
	    else {
            // For a RecyclerView or tagged view, the offset comes only from tagged views that
            // overlap the button; with none it resets to 0.
            child.setTranslationY(getFabTranslationYForSnackbar(parent, child));
        }

        return false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting every nested scroll on any axis ensures onNestedScroll is called.
        return true;
    }

    /**
     * Returns the most negative lift needed among overlapping tagged dependencies, starting from
     * 0, so it never moves the button down.
     */
    private float getFabTranslationYForSnackbar(CoordinatorLayout parent, FloatingActionButton fab) {
        float minOffset = 0;

        final List<View> dependencies = parent.getDependencies(fab);
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            final View view = dependencies.get(i);

            if ("dependency_view".equals(view.getTag()) && parent.doViewsOverlap(fab, view)) {
                minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - view.getHeight());
            }
        }

        return minOffset;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed means content scrolled down. The hide callback sets the button
        // INVISIBLE, and the check below then shows it again on upward scroll.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        }
	    else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
