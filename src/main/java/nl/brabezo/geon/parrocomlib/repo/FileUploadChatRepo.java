/*
 * Sends a single chat message attachment through the generic FileUploadRepo flow. A
 * SendChatImageEvent from the bus starts the inherited upload, and the hooks attach the built
 * attachment to the event's chat text message and tag each progress report with that message's id.
 * On success, a new SendChatWithImageEvent built from the event's id list, attachment Uri list and
 * post-message event is posted inside an UploadImageSuccesEvent. On failure, a
 * ChatUploadFailedEvent is posted after the base class's own handling.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import nl.brabezo.geon.parrocomlib.enums.ProgressState;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ProgressChatEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendChatImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendChatWithImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadImageSuccesEvent;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

public class FileUploadChatRepo extends FileUploadRepo<SendChatImageEvent,RChatMessageAttachment> {

    private SendChatImageEvent sendChatImageEvent;

    public FileUploadChatRepo(Context context, Bus bus) {
        super(context, bus);
    }

    @Subscribe
    public void sendImages(SendChatImageEvent sendChatImageEvent) {
        this.sendChatImageEvent = sendChatImageEvent;
        start(sendChatImageEvent);
    }

    @Override
    protected RChatMessageAttachment createAttachment(int index) {
        RChatMessageAttachment rChatMessageAttachment = new RChatMessageAttachment();
        // Only the type is set on the attachment, and the index argument is not stored.
        rChatMessageAttachment.setAttachmentType(RAttachmentType.IMAGE);
        return rChatMessageAttachment;
    }

    @Override
    protected RChatMessageAttachment createFileAttachment(int index,RAttachmentType attachmentType) {
        RChatMessageAttachment rChatMessageAttachment = new RChatMessageAttachment();
        // As in the announcement repo, an IMAGE type given to the file factory becomes DOCUMENT,
        // and other types pass through unchanged.
        rChatMessageAttachment.setAttachmentType(attachmentType == RAttachmentType.IMAGE? RAttachmentType.DOCUMENT : attachmentType);
        return rChatMessageAttachment;
    }

    @Override
    protected void setAttachments(SendChatImageEvent sendImageEvent, List<RChatMessageAttachment> rAnnouncementAttachments) {
        // The chat message must be an RChatTextMessage, or the cast throws ClassCastException.
        // Only the first attachment in the list is set, and an empty list would throw.
        RChatTextMessage chatMessage = (RChatTextMessage) sendImageEvent.getPostChatmessageEvent().getChatMessage();
        chatMessage.setAttachment(rAnnouncementAttachments.get(0));
    }

    @Override
    protected void postSendEvent(SendChatImageEvent sendImageEvent) {
        // Builds a fresh SendChatWithImageEvent from the original event's id list, Uri list and
        // post-message event, rather than reposting the original event.
        BusProvider.getInstance().post(new UploadImageSuccesEvent(new SendChatWithImageEvent(
                sendImageEvent.getIdList(),sendImageEvent.getAttachmentUriList(),sendImageEvent.getPostChatmessageEvent())));
    }

    @Override
    protected void onUploadingFailed(SendChatImageEvent event, RetrofitError retrofitError) {
        super.onUploadingFailed(event, retrofitError);
        // The base failure handling runs first. The posted failure event then carries both the
        // original event and the error.
        BusProvider.getInstance().post(new ChatUploadFailedEvent(event,retrofitError));
    }

    @Override
    protected void postState(ProgressState state, long progress, long max, SendChatImageEvent sendImageEvent) {
        // Tagging each progress report with the chat message's id lets a listener match the
        // progress to its message. This requires the message to have a self link.
        BusProvider.getInstance().post(new ProgressChatEvent(state, progress, max, sendImageEvent.getPostChatmessageEvent().getChatMessage().self().getId()));
    }

    @Override
    protected void onAfterUploadSuccess() {

    }

    @Override
    protected boolean checkCurrentEventType(SendChatImageEvent event) {
        // The message must be an RChatTextMessage with a non-null attachment, or this line throws.
        RAttachment rAttachment = ((RChatTextMessage)event.getPostChatmessageEvent().getChatMessage()).getAttachment();

        // true for non-image attachments, or for images that already have two entries
        return rAttachment.getAttachmentType() != RAttachmentType.IMAGE || rAttachment.getEntries().size() == 2;
    }

    @Override
    protected List getAttachmentsFromEvent(SendChatImageEvent sendImageEvent) {
        return null;
    }
}
