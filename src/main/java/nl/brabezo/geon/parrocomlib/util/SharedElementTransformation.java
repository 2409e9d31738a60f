/*
 * Implements a Picasso transformation that halves bitmaps whose longer side is over 3000 pixels
 * and keeps the aspect ratio. transform records the resulting width, and key uses it, so the key
 * reflects the last bitmap transformed.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class SharedElementTransformation implements Transformation {

    private int size;

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 4000x3000 source becomes 2000x1500 with the key "resize_2000", while a
        // 2400x1800 source is returned unchanged.
        if (Math.max(source.getWidth(), source.getHeight()) > 3000) {
            int targetWidth = source.getWidth() / 2;
            size = targetWidth;

            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        } else {
            // Unscaled bitmaps still set the size so the key matches the width that was returned.
            size = source.getWidth();
            return source;
        }
    }

    @Override
    public String key() {
        return "resize_" + Integer.toString(size);
    }
}
