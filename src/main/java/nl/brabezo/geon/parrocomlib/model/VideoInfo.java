/*
 * An immutable value, set once through the constructor. It fixes no units, so what width, height
 * and bitRate mean is left to the code that uses them.
 */
package nl.brabezo.geon.parrocomlib.model;

/**
 * Target width, height and bitrate for a video.
 */
public class VideoInfo {

    private int width;
    private int height;
    private int bitRate;

    public VideoInfo(int width, int height, int bitRate) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }
}
