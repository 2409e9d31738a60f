/*
 * A PopupWindow subtype adding no members, so it behaves as PopupWindow.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.widget.PopupWindow;

public class RecipientPopupWindow extends PopupWindow {
}
