/*
 * Carries one Android Uri, set in the constructor, never reassigned and exposed through
 * getAvatarUri.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import android.net.Uri;

public class UploadAvatarEvent {

    private Uri avatarUri;

    public UploadAvatarEvent(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }
}
