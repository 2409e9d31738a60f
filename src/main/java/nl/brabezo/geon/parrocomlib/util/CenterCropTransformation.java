package nl.brabezo.geon.parrocomlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Image transformation that makes sure an image fully fills the frame, by cropping overflow.
 */
public class CenterCropTransformation implements Transformation {

    private int mHeight;
    private int mWidth;

    /**
     * Scale and crop in the center of the image
     *
     */
    @Override
    public Bitmap transform(Bitmap source) {
        // The target size is always fixed at 600x200, so the zero fallbacks below never apply.
        // Example: a 1200x1200 source uses ratio max(1/6, 1/2) = 0.5, is scaled to 600x600, and is
        // drawn at top -200 so the middle band is kept.
        mWidth = 600;
        mHeight = 200;
        final int targetWidth = (mWidth == 0) ? source.getWidth() : mWidth;
        final int targetHeight = (mHeight == 0) ? source.getHeight() : mHeight;

        // check vertical and horizontal ratio to know in what direction the overflow should be
        final float heightRatio = (float) targetHeight / source.getHeight();
        final float widthRatio = (float) targetWidth / source.getWidth();

        // use the largest ratio so the image completely fills the target
        final float sourceRatio = Math.max(heightRatio, widthRatio);

        // center the image in the crop window
        final float scaledWidth = source.getWidth() * sourceRatio;
        final float scaledHeight = source.getHeight() * sourceRatio;
        final float left = (targetWidth - scaledWidth) / 2;
        final float top = (targetHeight - scaledHeight) / 2;
        final RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        //create new bitmap, replace old.
        final Bitmap dest = Bitmap.createBitmap(targetWidth, targetHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        //recycle old bitmap
        source.recycle();

        return dest;
    }

    @Override
    public String key() {
        return "centerCropTransformation";
    }

}
