package nl.brabezo.geon.parrocomlib.component;

import android.text.TextPaint;

/**
 * Paint for text that is fitted into the room a row gives it.
 */
public class FitTextPaint extends TextPaint {
}
