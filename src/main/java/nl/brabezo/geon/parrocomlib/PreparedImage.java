/*
 * Mutable holder filled through setters with the saved file's path, its dimensions and its byte
 * size, along with the numbers that match it back to the selection.
 */
package nl.brabezo.geon.parrocomlib;

/**
 * A compressed image saved to a temporary file, ready for upload. The id and index tell which
 * selected image it came from.
 */
public class PreparedImage {

    /**
     * Every int field starts at 0 and location starts at null until its setter runs; nothing here
     * checks that they were set.
     */
    private int id;
    private int index;
    private String location;
    private int height;
    private int width;
    private int size;

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The full path of the saved file.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The size of the compressed file in bytes.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
