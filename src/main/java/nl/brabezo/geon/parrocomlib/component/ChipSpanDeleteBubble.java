/*
 * Draws a span as a dark grey chip holding the text, then lays a parro_deleted_mask fill over the
 * whole chip and a dark grey cap at the right end carrying a Parro font glyph. getSize and draw
 * both use the text width plus PADDING, so the drawn chip matches the reserved space. PADDING is
 * also the width of the right-end cap. All colors come from color resources, and
 * setBackgroundColor replaces only the mask color. getId returns the Long passed in at
 * construction so callers can tell chips apart.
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
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class ChipSpanDeleteBubble extends ReplacementSpan {
    private Context context;
    private int PADDING;
    private int paddingTop;
    private int paddingText;
    private float bubbleHeight = 0f;

    private int defaultBackgroundColor;
    private int backgroundColor;
    private int bucketColor;
    private int bubbleColor;
    private int deleteColor;

    private Long id;

    public ChipSpanDeleteBubble(Context context, int backgroundColor, Long id) {
        this(context, backgroundColor, false, id);
    }

    public ChipSpanDeleteBubble(Context context, int backgroundColor, boolean noPadding, Long id) {
        this.id = id;
        this.context = context;
        // With noPadding the extra width and the cap width are 8dp, otherwise 24dp.
        this.PADDING = Utils.convertDpToPixel(context, noPadding ? 8 : 24);
        this.paddingTop = Utils.convertDpToPixel(context, 4);
        this.paddingText = Utils.convertDpToPixel(context, 16);
        this.defaultBackgroundColor = ContextCompat.getColor(context, R.color.parro_grey_dark);
        this.deleteColor = ContextCompat.getColor(context, R.color.parro_grey_dark);
        this.bucketColor = ContextCompat.getColor(context, R.color.parro_black);
        this.backgroundColor = ContextCompat.getColor(context, R.color.parro_deleted_mask);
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
            // Half of (32dp minus the font's top-to-bottom height) is pushed outward on both ends
            // of the metrics. Unlike ChipSpanBubble, no leading is set.
            int originalHeight = fm.top - fm.bottom;
            int newHeight = originalHeight + Utils.convertDpToPixel(context, 32);
            int dif = newHeight / 2;

            // enlarge the line metrics so the 32dp chip fits
            fm.top -= dif;
            fm.bottom += dif;
            fm.descent += dif;
            fm.ascent -= dif;


        }

        // The result is the text width plus PADDING, rounded, and it matches endX in draw.
        return Math.round(PADDING + paint.measureText(charSequence, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        paint.setColor(defaultBackgroundColor);
        float dp1 = Utils.convertDpToPixel(context, 1);
        float iconHeight = Utils.convertDpToPixel(context, 32);
        float tempHeight = bottom - top;
        // diff is half of the amount by which the 32dp chip exceeds the line height and stretches
        // the chip above and below the line.
        float diff = (iconHeight - tempHeight) / 2;

        int endX = PADDING + (int) x + (int) paint.measureText(text, start, end);

        RectF rect = new RectF((int) x, top + paddingTop - diff, endX, bottom - paddingTop + diff);
        float rectWidth = iconHeight / 2;
        canvas.drawRoundRect(rect, rectWidth, rectWidth, paint);
        // The text uses the caller's color, drawn between the chip body and the mask.
        paint.setColor(oldColor);
        if (end - start > 3) {
            // String.replace changes every occurrence of the last three characters into "...", and
            // since three characters become three the indices start and end still fit. For
            // example, "Anna" over 0..4 becomes "A...".
            canvas.drawText(text.toString().replace(text.subSequence(end - 3, end), "..."), start, end, x + PADDING / 2, y + diff - dp1, paint);
        } else {
            // Ranges of three characters or fewer are drawn unchanged.
            canvas.drawText(text, start, end, x + PADDING / 2, y + diff - dp1, paint);
        }

        paint.setColor(backgroundColor);
        // The mask covers the same rectangle as the body, so it is painted over the text that was
        // just drawn.
        canvas.drawRoundRect(new RectF((int) x, top + paddingTop - diff, endX, bottom - paddingTop + diff), rectWidth, rectWidth, paint);

        paint.setColor(deleteColor);
        // The cap spans the last PADDING pixels, from endX - PADDING to endX, with the same
        // rounded ends.
        canvas.drawRoundRect(new RectF(endX - PADDING, top + paddingTop - diff, endX, bottom - paddingTop + diff), rectWidth, rectWidth, paint);
        paint.setColor(bucketColor);
        paint.setTypeface(StaticValues.getParroFont());
        int xPos = (int) paint.measureText("\ue9d3", 0, 1);
        // The glyph is centered in the cap: the cap's midpoint is endX - PADDING/2, and half the
        // glyph's measured width is subtracted from it.
        canvas.drawText("\ue9d3", 0, 1, endX - (PADDING / 2) - (xPos / 2), y + diff, paint);
    }

    public Long getId() {
        return id;
    }
}
