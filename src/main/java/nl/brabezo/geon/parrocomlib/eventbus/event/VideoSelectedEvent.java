/*
 * Carries a list of Android Uris plus an addOnly flag; unlike the list reference, the flag can
 * still be changed after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import android.net.Uri;

import java.util.List;

public class VideoSelectedEvent {

    private List<Uri> videoUri;
    /**
     * Stays false unless setAddOnly is called, since the constructor never sets it.
     */
    private boolean addOnly = false;

    public VideoSelectedEvent(List<Uri> videoUri) {
        this.videoUri = videoUri;
    }

    public List<Uri> getVideoUri() {
        return videoUri;
    }

    public boolean isAddOnly() { return addOnly; }

    public void setAddOnly(boolean addOnly) { this.addOnly = addOnly; }
}
