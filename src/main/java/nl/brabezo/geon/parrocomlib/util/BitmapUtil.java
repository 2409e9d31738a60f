/*
 * Reads images and videos from the device's MediaStore and prepares bitmaps for display or saving.
 * The query helpers return image IDs, album entries with one representative ID each, or a merged
 * cursor of images and videos; they close their cursors after reading rows. createScaledImage
 * first reads the image bounds, then picks a power-of-two sample size from the heap budget and
 * target size, decodes, and applies EXIF rotation and a final scale using getRotation and
 * getRotationForOrientation. saveBitmapToGallery writes a JPEG to a path from createNewBitmapFile
 * and registers it through saveToGallery. Two static fields lazily hold the preview folder and a
 * video cache for the rest of the process.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.model.MediaItem;
import nl.brabezo.geon.parrocomlib.model.PhotoAlbum;

public final class BitmapUtil {
    //number of bytes in a megabyte
    public final static float BYTES_IN_MB = 1048576.0f;

    private static final String IMAGE_SAVE_FOLDER_NAME = "Parro";

    /**
     * Set by getBasePreviewDir on the first call that finds storage mounted, then reused without
     * checking storage state again.
     */
    private static File photoFolder = null;

    /**
     * Created on the first call to getSimpleCacheForVideo and returned on every later call, so all
     * callers share one cache over the same directory.
     */
    private static SimpleCache cache = null;

    /**
     * Returns image IDs ordered newest-added first. The list is empty when the query returns null
     * or no rows. DATA is projected but not read.
     */
    public static List<Integer> getIdUriMap(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID},
                null, null, "date_added DESC");

        List<Integer> idUriHashMap = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                idUriHashMap.add(cursor.getInt(columnIndexId));
            }
            cursor.close();
        }
        return idUriHashMap;
    }

    /**
     * Same as the overload above, but only for images whose bucket display name equals the album's
     * name.
     */
    public static List<Integer> getIdUriMap(Context context, PhotoAlbum photoAlbum) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] {photoAlbum.getName()}, "date_added DESC");

        List<Integer> idUriHashMap = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                idUriHashMap.add(cursor.getInt(columnIndexId));
            }
            cursor.close();
        }
        return idUriHashMap;
    }

    public static Cursor getImageAndVideoThumbs(Context context) {
        return getImageAndVideoThumsForAlbum(context, null);
    }

    /**
     * Builds an in-memory cursor with columns _id, _data and media_type from separate image and
     * video queries. A null album means no selection, so every image and video is included. The
     * result is positioned on its first row.
     */
    public static Cursor getImageAndVideoThumsForAlbum(Context context, PhotoAlbum album) {
        String selectionImage = album == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgsImage = selectionImage == null ? null : new String[] {album.getName()};
        String selectionVideo = album == null ? null : MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgsVideo = selectionVideo == null ? null : new String[] {album.getName()};

        String imageOrderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        String videoOrderBy = MediaStore.Video.Media.DATE_MODIFIED + " desc";

        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED},
                selectionImage, selectionArgsImage, imageOrderBy);

        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED},
                selectionVideo, selectionArgsVideo, videoOrderBy);

        // CursorJoiner walks both cursors together, comparing the _ID values, and reports for each
        // step whether the current key is only in the image cursor (LEFT), only in the video
        // cursor (RIGHT), or in both.
        CursorJoiner cursorJoiner = new CursorJoiner(imageCursor,
                new String[] {MediaStore.Images.Media._ID},
                videoCursor, new String[] {MediaStore.Video.Media._ID});

        String[] columnNames = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                "media_type"
        };
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        List<MediaItem> mediaItemList = new ArrayList<>();
        for (CursorJoiner.Result joinerResult : cursorJoiner) {
            switch (joinerResult) {
                // The column indexes 0, 1 and 2 follow the projection order _ID, DATA,
                // DATE_MODIFIED in the queries above.
                case LEFT: //handle case where a row in cursor1 is unique
                    mediaItemList.add(new MediaItem(imageCursor.getInt(0), imageCursor.getString(1), imageCursor.getInt(2), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                    break;
                case RIGHT: //handle case where a row in cursor2 is unique
                    mediaItemList.add(new MediaItem(videoCursor.getInt(0), videoCursor.getString(1), videoCursor.getInt(2), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                    break;
                // When an image and a video share the same _ID, neither of them is added to the
                // list.
                case BOTH: //handle case where a row with the same key is in both cursors
                    //Do nothing
                    break;
            }
        }
        // The joiner reads straight from these cursors, so they may only be closed once the loop
        // has finished.
        imageCursor.close();
        videoCursor.close();

        // The final row order comes from MediaItem's natural ordering, not from the query order,
        // because the joined list is sorted before any rows are copied.
        Collections.sort(mediaItemList);
        for (MediaItem mediaItem : mediaItemList) {
            matrixCursor.addRow(new Object[]{mediaItem.getId(), mediaItem.getData(), mediaItem.getMediaType()});
        }
        matrixCursor.moveToFirst();
        return matrixCursor;
    }

    /**
     * Produces one PhotoAlbum per distinct bucket display name. Images are scanned first, sorted
     * by bucket name and then by newest modification, so each image album keeps the ID of its most
     * recently modified image. Video buckets follow the same pattern but are ordered by
     * DATE_ADDED. A video bucket whose name was already taken by an image album is skipped.
     */
    public static List<PhotoAlbum> getAlbumIdUriMap(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        List<PhotoAlbum> idUriHashMap = new ArrayList<>();
        List<String> alreadyAddedAlbumName = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(columnIndexId);
                String albumName = cursor.getString(bucketDisplayName);
                // The name list is searched linearly, so the first row seen for a bucket wins.
                // With the sort order above, that first row is the newest one in the bucket.
                if (!alreadyAddedAlbumName.contains(albumName)) {
                    alreadyAddedAlbumName.add(albumName);
                    PhotoAlbum photoAlbum = new PhotoAlbum(id, albumName, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    idUriHashMap.add(photoAlbum);
                }
            }
            cursor.close();
        }

        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID},
                null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Video.Media.DATE_ADDED + " DESC");

        if (cursor != null && cursor.getCount() > 0) {
            int columnIndexId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int bucketDisplayName = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(columnIndexId);
                String albumName = cursor.getString(bucketDisplayName);
                if (!alreadyAddedAlbumName.contains(albumName)) {
                    alreadyAddedAlbumName.add(albumName);
                    PhotoAlbum photoAlbum = new PhotoAlbum(id, albumName, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    idUriHashMap.add(photoAlbum);
                }
            }
            cursor.close();
        }

        Collections.sort(idUriHashMap);
        return idUriHashMap;
    }

    /**
     * Looks the ID up in the images table first. If no row is found, or its DATA is null, it
     * retries against the general external files table. Returns null if neither query finds a row.
     */
    public static String galleryIdToFilePath(Context context, int galleryId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns.DATA }, MediaStore.Images.Media._ID + "=?", new String[] { String.valueOf(galleryId) }, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String filePath = cursor.getString(0);
            cursor.close();
            if (filePath != null) {
                return filePath;
            }
        }
        cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA }, MediaStore.Files.FileColumns._ID + " =?", new String[] { String.valueOf(galleryId) }, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Index 1 is DATA, because this projection puts _ID first.
            String filePath = cursor.getString(1);
            cursor.close();

            return filePath;
        }

        return null;
    }

    /**
     * Decodes sourceFile so that its long edge is at most maximalResolution and its estimated
     * memory stays under a third of the app's heap class. Returns null if decoding fails. A null
     * context falls back to a 64 MB budget.
     */
    public static Bitmap createScaledImage(Context context, String sourceFile, int maximalResolution) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //This means we won't construct the whole image. We only get the dimensions
        BitmapFactory.decodeFile(sourceFile, options);

        //INDICATES HOW MANY BYTES PER PIXEL
        //Millions of colors (RGB_565)	2	Shows slightly visible grain/dithering
        //Thousands of colors (ARGB_4444)	2	Obvious dithering in color gradients.
        //Millions of colors+ (ARGB_8888)	4	Almost indistinguishable from reality.
        Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

        int bytesPerPixel = getBitmapBytes(bitmapConfig);

        //Try to determine sizing within reason
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int originalLongEdge = Math.max(originalWidth, originalHeight);

        int memoryClass;
        if (context == null) {
            memoryClass = 64;
        } else {
            // "activity" is the value of Context.ACTIVITY_SERVICE. getMemoryClass() reports the
            // per-app heap limit in megabytes.
            ActivityManager am = ((ActivityManager) context.getSystemService("activity"));
            memoryClass = am.getMemoryClass();
        }

        int downSample = 1;
        // The int product is divided by a float. For example, 4000x3000 at 2 bytes per pixel gives
        // 24,000,000 / 1,048,576 ≈ 22.9 MB.
        float estMemUsage = (originalWidth * originalHeight * bytesPerPixel / BYTES_IN_MB);
        // Keeps halving the size while memory is over budget or halving again would still leave
        // the long edge above the target. For example, with a 64 MB class the limit is 64/3 = 21
        // in integer math: 4000x3000 (22.9 MB) halves to 2000x1500 (5.7 MB). With a target of
        // 1024, 2000/2 = 1000 is not above 1024, so the loop stops with downSample 2.
        while ((estMemUsage > memoryClass / 3) || (originalLongEdge / 2) > maximalResolution) {
            originalWidth /= 2;
            originalHeight /= 2;
            downSample *= 2;

            estMemUsage = (originalWidth * originalHeight * bytesPerPixel / BYTES_IN_MB);
            originalLongEdge = Math.max(originalWidth, originalHeight);
        }

        // Decode mBitmap with subsample size
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inDither = true;
        // BitmapFactory subsamples by this factor, and since the loop only doubles it, the value
        // is always a power of two.
        options.inSampleSize = downSample;
        options.inPreferredConfig = bitmapConfig;//ALPHA_8 RGB_565 ARGB_8888 ARGB_4444
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        int rotation = getRotation(sourceFile);
        if (rotation > 0) {
            matrix.postRotate(rotation);
        }
        // Uses the dimensions halved by the loop as an estimate of the decoded size. In the
        // example above, 1024 / 2000 = 0.512 scales the 2000-pixel edge down to 1024. A factor of
        // 1 or more leaves the size unchanged.
        float scaling = (float) maximalResolution / Math.max(originalWidth, originalHeight);
        if (scaling < 1) {
            matrix.postScale(scaling, scaling);
        }
        // Rotation is applied before scaling in one createBitmap call. The source is recycled only
        // when a new bitmap was actually returned, so that a shared instance is never recycled.
        if (rotation > 0 || scaling < 1) {
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Any failure while reading EXIF, including an unreadable file, is swallowed and yields 0
     * degrees.
     */
    public static int getRotation(String sourceFile) {
        int orientation = 0;

        try {
            ExifInterface exifReader = new ExifInterface(sourceFile);
            orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            return getRotationForOrientation(orientation);
        } catch (Throwable e) {
        }

        return 0;
    }

    /**
     * Reads EXIF through the content resolver for content URIs. The finally block closes the
     * stream on both success and failure. An IOException yields 0, but other exceptions propagate
     * to the caller.
     */
    public static int getRotation(Uri uri, Activity activity) {
        int orientation = 0;

        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            ExifInterface exifReader = new ExifInterface(in);
            orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            return getRotationForOrientation(orientation);
        } catch (IOException e) {
        }finally {
            if (in != null) {
                try {
                    in.close();
                }catch (IOException e) {
                }
            }
        }

        return 0;
    }

    /**
     * Only RGB_565 is counted as 2 bytes per pixel. Any other config is counted as 4.
     */
    private static int getBitmapBytes(Bitmap.Config config) {
        int bytesPerPixel = 4;
        switch (config) {
            case RGB_565:
                bytesPerPixel = 2;
                break;
            default:
                break;
        }
        return bytesPerPixel;
    }

    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap) {
        return saveBitmapToGallery(context, bitmap, 0);
    }

    /**
     * Returns null if storage is not mounted, the file cannot be opened, or the flush or close
     * fails. With a non-zero rotation, the rotated copy is compressed and the caller's bitmap is
     * recycled. With zero rotation, the bitmap is left to the caller.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, int rotation) {
        File file = createNewBitmapFile();
        if (file == null) {
            return null;
        }

        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Quality 100 is the highest JPEG setting and gives the largest file.
            bmRotated.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            bitmap.recycle();
        }else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }

        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The image only shows up in the gallery once this insert succeeds. The file on disk
        // exists even if the returned Uri is null.
        return saveToGallery(context, file);
    }

    public static Uri saveToGallery(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Parro Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Saved from Parro");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,System.currentTimeMillis());
        // The bucket ID is the hash of the lowercased full path, and the display name is the
        // lowercased file name, so each saved file forms its own bucket.
        values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase());
        // The literal "_data" is the MediaStore DATA column, and it points the new row at the JPEG
        // just written.
        values.put("_data", file.getAbsolutePath());

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns only a path; no file is created. The parent folder is created so that a
     * FileOutputStream can open it. Returns null unless external storage is mounted. Names are
     * unique only to the millisecond.
     */
    public static File createNewBitmapFile() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File root = Constants.getImageSaveLocation();
            root.mkdirs();
            String fullPath = root.getPath() + File.separator + IMAGE_SAVE_FOLDER_NAME + File.separator;

            File sdImageMainDirectory = new File(fullPath, "PARRO_" + System.currentTimeMillis() + ".jpg");
            sdImageMainDirectory.getParentFile().mkdirs();

            return sdImageMainDirectory;
        }
        return null;
    }

    /**
     * Returns the ID of the most recently added image, or null when the query is null or empty.
     */
    public static Integer getFirstId(Context context) {
        Integer id = null;

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID},
                null, null, "date_added DESC");

        if (cursor != null && cursor.getCount() > 0) {
            int columnIndexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if(cursor.moveToFirst()) {
                id = cursor.getInt(columnIndexId);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Builds a path like <preview dir>/preview_<guid>.jpg without touching the disk. Returns null
     * when no preview folder is available.
     */
    public static String getFilenameForAttachmentPreview(String guid) {
        File photoFolder = getBasePreviewDir();
        if (photoFolder == null) {
            return null;
        }
        String photoName = "preview_" + guid;
        photoName += ".jpg";
        return photoFolder.getPath() + File.separator +  photoName;
    }

    /**
     * Returns null only while the folder has never been resolved and storage is not mounted. After
     * one success, the cached folder is returned regardless of the current storage state.
     */
    private static File getBasePreviewDir() {
        if (photoFolder == null) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                photoFolder = Constants.getImagePreviewTempLocation();
                photoFolder.mkdirs();
            } else {
                return null;
            }
        }
        return photoFolder;
    }

    public static SimpleCache getSimpleCacheForVideo(Context context) {
        if (cache == null) {
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cache");

            // 100 * 1024 * 1024 = 104,857,600 bytes. Once the cache exceeds this, the least
            // recently used content is removed first.
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
            cache = new SimpleCache(dir, evictor);
        }

        return cache;
    }

    /**
     * Queries the given Uri for its _ID. Returns -1 if there is no row or the column is absent.
     */
    public static Integer getIdFromUri(Context context, Uri uri) {
        Integer id = -1;
        String[] projection = { MediaStore.Images.Media._ID };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if (columnIndex >= 0) {
                id = cursor.getInt(columnIndex);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Only the three pure rotation values map to non-zero degrees. Flipped, transposed and unknown
     * orientations all return 0.
     */
    public static int getRotationForOrientation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return 0;
        }
    }
}
