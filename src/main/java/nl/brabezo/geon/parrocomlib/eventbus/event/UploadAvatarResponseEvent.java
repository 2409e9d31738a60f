/*
 * Holds either an RAttachmentImageEntry or a RetrofitError; each constructor sets only one field,
 * and the other stays null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;

public class UploadAvatarResponseEvent {

    private RAttachmentImageEntry imageEntry;
    private RetrofitError error;

    public UploadAvatarResponseEvent(RAttachmentImageEntry imageEntry) {
        this.imageEntry = imageEntry;
    }

    /**
     * Error form: imageEntry is never assigned, so getImageEntry returns null for these instances.
     */
    public UploadAvatarResponseEvent(RetrofitError error) {
        this.error = error;
    }

    public RAttachmentImageEntry getImageEntry() {
        return imageEntry;
    }

    public RetrofitError getError() {
        return error;
    }
}
