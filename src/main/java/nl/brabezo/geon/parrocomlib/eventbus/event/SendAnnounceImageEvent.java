/*
 * Extends SendImageEvent with the PostAnnouncementEvent the images belong to.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.model.FileAttachment;

public class SendAnnounceImageEvent extends SendImageEvent {

    private PostAnnouncementEvent postAnnouncementEvent;

    /**
     * Without attachments the superclass stores a null attachment list.
     */
    public SendAnnounceImageEvent(PostAnnouncementEvent postAnnouncementEvent, ArrayList<Integer> idList) {
        super(idList);
        this.postAnnouncementEvent = postAnnouncementEvent;
    }

    /**
     * Argument order differs from the two-argument constructor: the id list comes first and the
     * announcement event last.
     */
    public SendAnnounceImageEvent(ArrayList<Integer> idList, ArrayList<FileAttachment> attachmentUriList, PostAnnouncementEvent postAnnouncementEvent) {
        super(idList, attachmentUriList);

        this.postAnnouncementEvent = postAnnouncementEvent;
    }

    public PostAnnouncementEvent getPostAnnouncementEvent() {
        return postAnnouncementEvent;
    }
}
