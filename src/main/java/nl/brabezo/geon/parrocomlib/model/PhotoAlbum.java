/*
 * Holds one album. Its compareTo orders albums by name without regard to case, so a sorted list
 * reads alphabetically. All its fields are primitives or a String, so the Serializable contract
 * holds when it is put in an Intent or Bundle.
 */
package nl.brabezo.geon.parrocomlib.model;

import java.io.Serializable;

/**
 * A photo or video album (a media store bucket), with the id of one of its items for its
 * thumbnail. Albums sort by name.
 */
public class PhotoAlbum implements Serializable, Comparable<PhotoAlbum> {

    private int id;
    private String name;
    private int mediaType;

    public PhotoAlbum(int id, String name, int mediaType) {
        this.id = id;
        this.name = name;
        this.mediaType = mediaType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A MediaStore.Files.FileColumns media type: MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO.
     */
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public int compareTo(PhotoAlbum other) {
        // A bucket without a name sorts first.
        if (name == null || other.name == null) {
            // For example, null against "Camera" gives -1, "Camera" against null gives 1, and two
            // nulls give 0.
            return name == null ? (other.name == null ? 0 : -1) : 1;
        }
        return name.compareToIgnoreCase(other.name);
    }
}
