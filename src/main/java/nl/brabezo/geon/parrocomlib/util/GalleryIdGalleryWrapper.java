/*
 * Wraps a media store image id and builds the image's content Uri from it on each call, so only
 * the Integer is kept and serialized.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Exposes an image of the phone's gallery, by its media store id, to the gallery. Preview and full
 * image are the same content Uri.
 */
public class GalleryIdGalleryWrapper implements GalleryViewable {

    /**
     * Must not be null: getUri unboxes it, and equals and hashCode call methods on it.
     */
    private Integer galleryId;

    public GalleryIdGalleryWrapper(Integer galleryId) {
        this.galleryId = galleryId;
    }

    @Override
    public Uri getUri() {
        // The id is unboxed to a long and appended, e.g. id 42 gives the images content Uri
        // followed by "/42".
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryId);
    }

    @Override
    public Uri getPreviewUri() {
        return getUri();
    }

    /**
     * Equal when the gallery id is, so a copy that came back through an intent matches the
     * original.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GalleryIdGalleryWrapper && galleryId.equals(((GalleryIdGalleryWrapper) o).galleryId);
    }

    @Override
    public int hashCode() {
        // Based on the same id as equals, so equal wrappers fall in the same hash bucket.
        return galleryId.hashCode();
    }
}
