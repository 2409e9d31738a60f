/*
 * Bottom sheet behavior that turns dragging off in both of its constructors, so touch gestures
 * never move the sheet.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior that the user cannot drag: the sheet only moves through setState, so it
 * stays where the screen puts it until the screen closes it.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public UserLockBottomSheetBehavior() {
        super();
        setDraggable(false);
    }

    /**
     * This constructor is the one used when the behavior is named in a layout attribute, so it
     * turns dragging off as well.
     */
    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDraggable(false);
    }
}
