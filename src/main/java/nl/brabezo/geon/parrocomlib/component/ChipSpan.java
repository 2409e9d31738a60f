/*
 * Draws a run of text as a rounded chip. getSize reserves the text width plus padding on both
 * sides and raises the line's ascent. draw fills a rounded rectangle in the secondary colour
 * behind the text, then draws the text in the paint's original colour, shifted right by the
 * padding.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class ChipSpan extends ReplacementSpan {
    private Context context;
    /**
     * Holds Utils.convertDpToPixel(context, 8). It is used as the horizontal padding on each side
     * and, halved, as the corner radius.
     */
    private int PADDING;
    private int paddingTop;

    public ChipSpan(Context context) {
        this.context = context;
        this.PADDING = Utils.convertDpToPixel(context, 8);
        paddingTop = Utils.convertDpToPixel(context, 1);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {

            // getFontMetricsInt fills fm and returns the line spacing. Half of it is taken from
            // ascent and top to make the line taller. Example: a spacing of 40 moves ascent from
            // -30 to -50.
            int ch = paint.getFontMetricsInt(fm) / 2;
            fm.ascent -= ch;
            fm.top -= ch;
        }
        // Example: a padding of 16 and text measuring 100.4 gives round(32 + 100.4) = 132.
        return Math.round(PADDING * 2 + paint.measureText(text, start, end));

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the text layout, so its colour is saved here and restored after
        // the background is drawn.
        int color1 = paint.getColor();
        paint.setColor(ContextCompat.getColor(context, R.color.parro_secundary));
        int backgroundWidth = PADDING * 2 + (int) paint.measureText(text, start, end);
        int x2 = (int) x;
        RectF rect = new RectF(x2, top + paddingTop, x2 + backgroundWidth, bottom - paddingTop);
        // PADDING / 2 is integer division. Example: a padding of 17 gives a corner radius of 8.
        canvas.drawRoundRect(rect, PADDING / 2, PADDING / 2, paint);

        paint.setColor(color1);
        // top is negative and bottom positive, so v is negative and lifts the text. Example: top
        // -40 and bottom 10 give v = -12.5.
        float v = (paint.getFontMetrics().top - paint.getFontMetrics().bottom) / 4;

        canvas.drawText(text, start, end, x + PADDING, y + v, paint);


    }
}
