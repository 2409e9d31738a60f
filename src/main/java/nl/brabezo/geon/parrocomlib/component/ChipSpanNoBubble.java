/*
 * Draws a span's text as a plain rounded chip with no circle or icon. The chip color is resolved
 * from a color resource id, both in the constructor and in setBackgroundColor. getSize reserves
 * the text width plus PADDING and widens the line metrics toward 32dp. draw uses the same width
 * and centers the text with PADDING/2 on each side. getId returns the id given at construction.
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

import nl.brabezo.geon.parrocomlib.util.Utils;

public class ChipSpanNoBubble extends ReplacementSpan {
    private Context context;
    private Long id;
    private int PADDING;
    private int paddingTop;
    private int paddingText;
    private float bubbleHeight = 0f;

    private int backgroundColor;
    private int bubbleColor;

    public ChipSpanNoBubble(Context context, int backgroundColor, Long id) {
        this(context, backgroundColor, false, id);
    }

    public ChipSpanNoBubble(Context context, int backgroundColor, boolean noPadding, Long id) {
        this.id = id;
        this.context = context;
        // PADDING is 8dp with noPadding, otherwise 24dp; it is split evenly on both sides of the
        // text.
        this.PADDING = Utils.convertDpToPixel(context, noPadding ? 8 : 24);
        this.paddingTop = Utils.convertDpToPixel(context, 4);
        this.paddingText = Utils.convertDpToPixel(context, 16);
        this.backgroundColor = ContextCompat.getColor(context, backgroundColor);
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
            int originalHeight = fm.top - fm.bottom;
            int newHeight = originalHeight + Utils.convertDpToPixel(context, 32);
            // dif is half of (32dp minus the font's height); top and ascent move up by it, and
            // bottom and descent move down.
            int dif = newHeight / 2;

            // enlarge the line metrics so the 32dp chip fits
            fm.top -= dif;
            fm.bottom += dif;
            fm.descent += dif;
            fm.ascent -= dif;


        }

        // The text width plus PADDING must equal endX - x in draw for the chip to fill its slot.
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
        // diff stretches the chip past the line's top and bottom so that it reaches 32dp.
        float diff = (iconHeight - tempHeight) / 2;

        RectF rect = new RectF((int) x, top + paddingTop - diff, endX, bottom - paddingTop + diff);
        float rectWidth = iconHeight / 2;
        canvas.drawRoundRect(rect, rectWidth, rectWidth, paint);
        paint.setColor(oldColor);
        float dp1 = Utils.convertDpToPixel(context, 1);
        // Starting the text at PADDING/2 leaves equal margins, such as 12dp on each side with 24dp
        // padding. The integer division drops an odd pixel.
        canvas.drawText(text, start, end, x + PADDING / 2, y + diff - dp1, paint);
    }

    public Long getId() {
        return id;
    }
}
