/*
 * Configures the shared image-saving task for large images picked by gallery id. It reports a
 * width of 2100, compresses to JPEG at quality 80, and resolves the id to a file path through
 * BitmapUtil.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class SaveLargeImageAsyncTask extends AbstractSaveImageAsyncTask<Integer> {

    public SaveLargeImageAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected int getWidth() {
        return 2100;
    }

    @Override
    protected void compress(Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
    }

    @Override
    protected String getFilePath(Integer galleryId) {
        // The context comes from the base class's reference and is passed on as is.
        return BitmapUtil.galleryIdToFilePath(contextWeakReference.get(), galleryId);
    }

}
