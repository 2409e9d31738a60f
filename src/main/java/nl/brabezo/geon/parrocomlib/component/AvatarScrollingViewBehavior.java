/*
 * A CoordinatorLayout behavior that shrinks an AvatarView and moves it sideways as a sibling
 * NestedScrollView moves. On the first dependency change it records the scroll view's Y and the
 * avatar's height as reference values. Later changes scale the avatar linearly toward endSize as
 * the scroll view's Y approaches endSize, and shift it from a centered position toward hOffset.
 * Flings are reported as consumed.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.R;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import nl.brabezo.geon.parrocomlib.util.Utils;

public class AvatarScrollingViewBehavior extends CoordinatorLayout.Behavior<AvatarView> {
	/**
	 * A sentinel far below any real position: a value under -1000 means the reference values have
	 * not been captured yet.
	 */
	private float expandedPosition = -2000;
	private float factor = -1;
	private float hFactor = -1;
	private int hOffset = -1;
	private float hStart = -1;
	private float initWidth = -1;
	private int endSize = -1;
	private int actionBarHeight = -1;

	public AvatarScrollingViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		endSize = Utils.convertDpToPixel(context, 20);
		actionBarHeight = Utils.convertDpToPixel(context, R.attr.actionBarSize);
		hOffset = Utils.convertDpToPixel(context, 30);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, AvatarView child,
	                               View dependency) {
		return dependency instanceof NestedScrollView;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, AvatarView child,
	                                      View dependency) {
		boolean result = true;
		if (dependency instanceof NestedScrollView) {
			if (expandedPosition < -1000) {

				expandedPosition = dependency.getY();
				initWidth = child.getHeight();
				// The slope from scroll-view Y to avatar size. For example, with initWidth 300,
				// endSize 60 and expandedPosition 540, factor = 240 / 480 = 0.5. At Y 300 the size
				// is then 60 + 240 * 0.5 = 180.
				factor = (initWidth - endSize) / (expandedPosition - endSize);
				// Uses integer division. The result is the left edge that centers the avatar
				// horizontally in the parent, assuming the avatar is square.
				hStart = (parent.getWidth() / 2 - child.getHeight() / 2);
				hFactor = (hStart - hOffset) / (expandedPosition - endSize);
			}
			CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
			lp.width = (int) (endSize + (dependency.getY() - endSize) * factor);
			lp.height = (int) (endSize + (dependency.getY() - endSize) * factor);
			child.setLayoutParams(lp);
			// Keeps the avatar's bottom 20 px above the scroll view's top. getHeight() still
			// returns the size from the last layout pass, because the new layout params take
			// effect only after relayout.
			child.setY((dependency.getY()) - child.getHeight() - 20);
			// This equals hOffset + hFactor * (Y - endSize). At Y = expandedPosition that gives
			// hStart, the centered position. At Y = endSize it gives hOffset.
			child.setX(hOffset + hStart - (hStart - hFactor * (dependency.getY() - endSize)));
		}
		return result;
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AvatarView child, View target,
	                                float velocityX, float velocityY) {
		// Returning true reports the fling as consumed by this behavior.
		return true;
	}

	@Override
	public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AvatarView child, View target,
	                             float velocityX, float velocityY, boolean consumed) {
		return true;
	}

}
