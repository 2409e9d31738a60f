/*
 * Draws a span's text as a rounded chip with a filled circle at its left end and the text to the
 * right of the circle. getSize reserves the text width plus 48dp and widens the line's font
 * metrics toward a 32dp height. draw repeats the same width formula so the chip fills exactly the
 * space that was reserved. The constructor's color argument is used directly as a color value for
 * the circle. setBackgroundColor expects a color resource id for the chip body, which defaults to
 * parro_grey. The three-argument constructor uses a 2dp inset and a 20dp text offset instead of
 * 4dp and 16dp.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;

/**
 * The chip height is fixed at 32dp in both getSize and draw, so those two values must stay in
 * step.
 */
public class ChipSpanBubble extends ReplacementSpan {
    private Context context;
    private int PADDING;
    private int paddingTop;
    private int paddingText;
    private float bubbleHeight = 0f;

    private int backgroundColor;
    private int bubbleColor;

    public ChipSpanBubble(Context context, int backgroundColor) {
        this.context = context;
        this.PADDING = Utils.convertDpToPixel(context, 48);
        this.paddingTop = Utils.convertDpToPixel(context, 4);
        this.paddingText = Utils.convertDpToPixel(context, 16);
        this.bubbleColor = backgroundColor;
        this.backgroundColor = ContextCompat.getColor(context, R.color.parro_grey);
    }

    public ChipSpanBubble(Context context, int backgroundColor, boolean noPadding) {
        this.context = context;
        this.PADDING = Utils.convertDpToPixel(context, 48);
        this.paddingTop = Utils.convertDpToPixel(context, 2);
        this.paddingText = Utils.convertDpToPixel(context, 20);
        this.bubbleColor = backgroundColor;
        this.backgroundColor = ContextCompat.getColor(context, R.color.parro_grey);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = ContextCompat.getColor(context, color);
    }

    @Override
    public MetricAffectingSpan getUnderlying() {
        return super.getUnderlying();
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        super.updateMeasureState(p);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            // top is negative and bottom is positive, so originalHeight is minus the font's full
            // height, and dif is half of how far 32dp exceeds that height. For example, top -40
            // and bottom 10 at density 2 give -50 + 64 = 14, so dif is 7. If the font is taller
            // than 32dp, dif is negative and the metrics shrink.
            int originalHeight = fm.top - fm.bottom;
            int newHeight = originalHeight + Utils.convertDpToPixel(context, 32);
            int dif = newHeight / 2;

            // enlarge the line metrics so the 32dp chip fits
            fm.top -= dif;
            fm.bottom += dif;
            fm.descent += dif;
            fm.ascent -= dif;

            // Adds 4dp of leading so chips on consecutive lines do not touch.
            fm.leading = Utils.convertDpToPixel(context, 4);
        }

        // The reserved width is 48dp of padding plus the measured text width; draw computes endX
        // from the same sum.
        return Math.round(PADDING + paint.measureText(charSequence, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);


        int endX = PADDING + (int) x + (int) paint.measureText(text, start, end);

        float iconHeight = Utils.convertDpToPixel(context, 32);
        float tempHeight = bottom - top;
        // diff is half of the amount by which the 32dp chip exceeds the line height given by top
        // and bottom. The rectangle is extended by diff above and below, then inset by paddingTop.
        float diff = (iconHeight - tempHeight) / 2;


        RectF rect = new RectF((int) x, top + paddingTop - diff, endX, bottom - paddingTop + diff);
        // A corner radius of half the chip height gives fully rounded ends.
        float rectWidth = iconHeight / 2;
        canvas.drawRoundRect(rect, rectWidth, rectWidth, paint);
        paint.setColor(bubbleColor);
        // The circle sits inside the left rounded end: its center is at x + 16dp - paddingTop and
        // its radius is 16dp - paddingTop.
        canvas.drawCircle(x + rectWidth - paddingTop, top + rectWidth - diff, rectWidth - paddingTop, paint);
        // Restoring the caller's color makes the text draw in the paint's original color rather
        // than the chip colors.
        paint.setColor(oldColor);
        float dp1 = Utils.convertDpToPixel(context, 1);
        // The text starts after the circle at x + 16dp + paddingText, and its baseline is moved
        // down by diff, less 1dp.
        canvas.drawText(text, start, end, x + rectWidth + paddingText, y + diff - dp1, paint);
    }
}
