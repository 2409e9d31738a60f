/*
 * A BottomSheetBehavior that does not intercept ACTION_MOVE events while enable is false, which is
 * the default. Down, up and other actions still go through the standard interception. Calling
 * setEnable(true) restores normal drag handling.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetBehaviorDisabledDrag<V extends View> extends BottomSheetBehavior<V> {
	private boolean enable = false;
	public BottomSheetBehaviorDisabledDrag() {
		super();
	}

	public BottomSheetBehaviorDisabledDrag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
		if (!enable) {
			if(event.getAction()==MotionEvent.ACTION_MOVE) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(parent, child, event);
	}
}
