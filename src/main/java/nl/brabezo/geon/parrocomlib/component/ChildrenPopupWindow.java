/*
 * Subclasses PopupWindow without adding or overriding anything, so it behaves exactly like
 * PopupWindow.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.widget.PopupWindow;

public class ChildrenPopupWindow extends PopupWindow {
}
