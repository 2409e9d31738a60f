/*
 * Contract for gallery items: two Uris and a serializable form.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.net.Uri;

import java.io.Serializable;

/**
 * An image the gallery can show: a preview and the full image. Items travel in intents and
 * routers, so implementations keep only serializable state and build their Uris on demand.
 */
public interface GalleryViewable extends Serializable {

    Uri getUri();

    /**
     * May be the same as getUri, as GalleryIdGalleryWrapper returns.
     */
    Uri getPreviewUri();
}
