/*
 * A clickable text span whose onClick does nothing, so clicking it has no effect.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.text.style.ClickableSpan;
import android.view.View;

public class SecondClickSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
        // No action.
    }
}
