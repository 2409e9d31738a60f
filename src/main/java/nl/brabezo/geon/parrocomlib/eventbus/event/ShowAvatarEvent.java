/*
 * Wraps one URL string, set in the constructor and read through getUrl.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ShowAvatarEvent {

    private String url;

    public ShowAvatarEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
