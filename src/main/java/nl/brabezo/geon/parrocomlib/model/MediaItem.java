/*
 * Immutable record of one media store row. Its compareTo reverses the usual order, so sorting a
 * list puts the latest modification date first.
 */
package nl.brabezo.geon.parrocomlib.model;

/**
 * One image or video of the media store. Items sort newest first by their modification date.
 */
public class MediaItem implements Comparable<MediaItem> {

    private int id;
    private String data;
    private int dateModified;
    private int mediaType;

    public MediaItem(int id, String data, int dateModified, int mediaType) {
        this.id = id;
        this.data = data;
        this.dateModified = dateModified;
        this.mediaType = mediaType;
    }

    public int getId() {
        return id;
    }

    /**
     * The file path from the media store's DATA column.
     */
    public String getData() {
        return data;
    }

    /**
     * A MediaStore.Files.FileColumns media type: MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO.
     */
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public int compareTo(MediaItem other) {
        // The arguments are swapped: with dates 100 and 200, the item with 200 compares as smaller
        // and sorts first. Integer.compare cannot overflow the way a subtraction could.
        return Integer.compare(other.dateModified, dateModified);
    }
}
