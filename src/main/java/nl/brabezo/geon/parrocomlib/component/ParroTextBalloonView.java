/*
 * Text view whose constructors all chain into the three-argument one, which sets the typeface
 * returned by StaticValues.getComingSoonFont, so every creation path gets that font.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.StaticValues;

public class ParroTextBalloonView extends TextView{
    public ParroTextBalloonView(Context context) {
        this(context, null);
    }

    public ParroTextBalloonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParroTextBalloonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(StaticValues.getComingSoonFont());
    }
}
