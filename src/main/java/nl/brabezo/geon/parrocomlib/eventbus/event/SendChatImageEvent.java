/*
 * Adds the PostChatMessageEvent the images accompany to the id list and optional attachments kept
 * by SendImageEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.model.FileAttachment;

public class SendChatImageEvent extends SendImageEvent {

    private PostChatMessageEvent postChatmessageEvent;

    /**
     * Delegates to SendImageEvent(idList), which leaves the attachment list null.
     */
    public SendChatImageEvent(PostChatMessageEvent postChatmessageEvent, ArrayList<Integer> idList) {
        super(idList);

        this.postChatmessageEvent = postChatmessageEvent;
    }

    /**
     * Here the chat event moves to the last position, after the id and attachment lists.
     */
    public SendChatImageEvent(ArrayList<Integer> idList, ArrayList<FileAttachment> attachmentUriList, PostChatMessageEvent postChatmessageEvent) {
        super(idList, attachmentUriList);

        this.postChatmessageEvent = postChatmessageEvent;
    }

    public PostChatMessageEvent getPostChatmessageEvent() {
        return postChatmessageEvent;
    }
}
