/*
 * Configures the shared image-saving task for avatars. It reports a width of 300, compresses to
 * JPEG at quality 100, and takes the source path straight from a file Uri rather than looking up a
 * gallery id.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Takes a file Uri instead of a gallery id.
 */
public class SaveAvatarImageAsyncTask extends AbstractSaveImageAsyncTask<Uri> {

    public SaveAvatarImageAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected int getWidth() {
        return 300;
    }

    @Override
    protected void compress(Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    }

    @Override
    protected String getFilePath(Uri uri) {
        // The Uri's path part is used as a filesystem path and resolved to an absolute path.
        return new File(uri.getPath()).getAbsolutePath();
    }

    @Override
    protected String getFileNameAppendix() {
        return "";
    }

}
