/*
 * Tries three routes in order: a file-scheme Uri gives its own path; a document Uri is resolved by
 * its provider's authority (external storage, downloads or media); a plain content Uri is queried
 * for its DATA column. Anything else gives null. The DATA lookup in getDataColumn is shared by the
 * downloads, media and content routes.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked Uri to the absolute path of the local file behind it, or null when the Uri
 * has no local file (for example a document from a cloud provider).
 */
public class FilePath {

    /**
     * Authorities of the system document providers handled below; documents from any other
     * provider give null.
     */
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form kind:rest, e.g. "image:42" splits into "image" and "42".
            String[] split = documentId.split(":");

            if (EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
                // Only the primary volume has a known path, e.g. "primary:DCIM/a.jpg".
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (DOWNLOADS_AUTHORITY.equals(uri.getAuthority())) {
                if (documentId.startsWith("raw:")) {
                    // A "raw:" id carries the file path itself, e.g.
                    // "raw:/storage/emulated/0/Download/a.pdf" gives
                    // "/storage/emulated/0/Download/a.pdf".
                    return documentId.substring("raw:".length());
                }
                try {
                    // A numeric id is looked up in the public downloads table; an id that is not a
                    // number returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (MEDIA_AUTHORITY.equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri = null;
                // Only images, video and audio map to a media table; any other kind leaves
                // contentUri null and gives null.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    // The row is selected by its _ID, with the part after the colon as the
                    // argument.
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            // A content Uri from any other provider is queried directly for the same column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the DATA column of the first row. A provider that does not know the Uri, or has no
     * DATA column, gives null.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested; with no selection the first row is used.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path out of the try, including the early returns.
                cursor.close();
            }
        }
        return null;
    }
}
