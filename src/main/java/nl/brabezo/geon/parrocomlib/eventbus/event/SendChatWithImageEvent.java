/*
 * Same shape as SendChatImageEvent, a SendImageEvent carrying an extra PostChatMessageEvent, but a
 * separate class, so code that checks the event type sees the two apart.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.model.FileAttachment;

public class SendChatWithImageEvent extends SendImageEvent {

    private PostChatMessageEvent postChatmessageEvent;

    /**
     * The superclass gets only the id list, so its attachment list is null.
     */
    public SendChatWithImageEvent(PostChatMessageEvent postChatmessageEvent, ArrayList<Integer> idList) {
        super(idList);

        this.postChatmessageEvent = postChatmessageEvent;
    }

    public SendChatWithImageEvent(ArrayList<Integer> idList, ArrayList<FileAttachment> attachmentUriList, PostChatMessageEvent postChatmessageEvent) {
        super(idList, attachmentUriList);

        this.postChatmessageEvent = postChatmessageEvent;
    }

    public PostChatMessageEvent getPostChatmessageEvent() {
        return postChatmessageEvent;
    }
}
