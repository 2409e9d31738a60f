/*
 * Configures the shared image-saving task for thumbnails of gallery images. It reports a width of
 * 900, compresses to JPEG at quality 60, resolves the gallery id through BitmapUtil, and gives
 * "_thumb" as the file-name appendix.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class SaveThumbAsyncTask extends AbstractSaveImageAsyncTask<Integer> {

    public SaveThumbAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected int getWidth() {
        return 900;
    }

    @Override
    protected void compress(Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
    }

    @Override
    protected String getFilePath(Integer galleryId) {
        return BitmapUtil.galleryIdToFilePath(contextWeakReference.get(), galleryId);
    }

    @Override
    protected String getFileNameAppendix() {
        // This suffix keeps thumbnails apart from the other saved versions of the same gallery
        // image.
        return "_thumb";
    }

}
