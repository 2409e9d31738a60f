/*
 * Turns one image into a compressed JPEG in the temporary image folder and returns a PreparedImage
 * that describes it. In doInBackground the subclass supplies the source path (getFilePath), the
 * width passed to BitmapUtil (getWidth) and the compression (compress); getFileName and
 * getFileNameAppendix may be overridden to change the file name. The result is null when no bitmap
 * can be made, when external storage is not mounted, or when the output file cannot be opened.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.PreparedImage;

/**
 * This abstract class compresses an image, saves it to a temporary location and returns a PreparedImage object.
 * The ID_TYPE is the type of image id that is to be used.
 */
public abstract class AbstractSaveImageAsyncTask<ID_TYPE> extends AsyncTask<ID_TYPE, String, PreparedImage> {
    /**
     * Held weakly so the task does not keep the Context alive; it is read once, in doInBackground,
     * and passed to BitmapUtil as is.
     */
    protected WeakReference<Context> contextWeakReference;

    public AbstractSaveImageAsyncTask(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    protected PreparedImage doInBackground(ID_TYPE... key) {

        // Only the first key selects the image; a second key, when given, is used below as the
        // index.
        ID_TYPE id = key[0];
        String filepath = getFilePath(id);

        Bitmap originalBitmap = BitmapUtil.createScaledImage(contextWeakReference.get(), filepath, getWidth());

        FirebaseCrashlytics.getInstance().log("imageId[0]? " + id);
        FirebaseCrashlytics.getInstance().log("filePath? " + filepath);
        // These breadcrumbs show up in a crash report if a later line fails.
        FirebaseCrashlytics.getInstance().log("originalBitmap == null? " + Boolean.toString(originalBitmap == null));
        // Nothing has been written yet at this point, so returning null leaves no file behind.
        if (originalBitmap == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        //The compressed data is saved as a .jpg file below.
        compress(originalBitmap, bos);
        // The bytes are kept in memory so they can be written in one call and their count reported
        // as the image size.
        byte[] bitmapdata = bos.toByteArray();

        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean isExternalStorageAvailable =
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Only save the image when external storage is mounted.
        if (isExternalStorageAvailable) {
            String newImageLocation = null;

            File newDirectory = Constants.getImageSaveTempLocation();
            // The mkdirs result is not checked; if the folder is still missing, opening the stream
            // below fails and the task returns null.
            newDirectory.mkdirs();
            newImageLocation = newDirectory.getPath();

            // For id 42 and the default empty appendix this gives "IMG_42.jpg"; a non-Integer id
            // gives "IMG_parro_file.jpg".
            String fileName = "IMG_" + getFileName(id);
            fileName+=getFileNameAppendix();
            fileName += ".jpg";

            String fullFileName = newImageLocation + File.separator + fileName;

            PreparedImage preparedImage = new PreparedImage();

            OutputStream fOout = null;
            try {
                fOout = new FileOutputStream(fullFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                originalBitmap.recycle();
                return null;
            }
            // A failed write is only logged, and the PreparedImage below is still returned with
            // this location.
            try {
                fOout.write(bitmapdata);
                fOout.flush();
                fOout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Id and index come from the keys only when there are at least two keys and the first
            // is an Integer: execute(7, 2) gives id 7 and index 2, while execute(7) gives 0 and 0.
            if (key[0] != null && key.length > 1) {
                if (key[0].getClass().isAssignableFrom(Integer.class)) {
                    preparedImage.setId((Integer) key[0]);
                    preparedImage.setIndex((Integer) key[1]);
                } else {
                    preparedImage.setId(0);
                    preparedImage.setIndex(0);
                }
            } else {
                preparedImage.setId(0);
                preparedImage.setIndex(0);
            }
            preparedImage.setLocation(fullFileName);
            // These are the dimensions of the scaled bitmap, and the size is the length of the
            // compressed bytes.
            preparedImage.setHeight(originalBitmap.getHeight());
            preparedImage.setWidth(originalBitmap.getWidth());
            preparedImage.setSize(bitmapdata.length);

            // Recycled only after its height and width have been read.
            originalBitmap.recycle();

            return preparedImage;
        }

        return null;
    }

    /**
     * A non-Integer or null id falls back to the fixed name "parro_file".
     */
    protected String getFileName(ID_TYPE imageId) {
        if (imageId != null && imageId.getClass().isAssignableFrom(Integer.class)) {
            return Integer.toString((Integer) imageId);
        } else {
            return "parro_file";
        }
    }

    /**
     * Compresses the bitmap into the OutputStream.
     *
     * @param originalBitmap The bitmap to compress.
     * @param outputStream The outputstream to use for output.
     */
    protected abstract void compress(Bitmap originalBitmap, ByteArrayOutputStream outputStream);

    protected abstract String getFilePath(ID_TYPE id);

    /**
     * Inserted between the id part of the name and ".jpg".
     */
    protected String getFileNameAppendix() {
        return "";
    }

    protected abstract int getWidth();
}
