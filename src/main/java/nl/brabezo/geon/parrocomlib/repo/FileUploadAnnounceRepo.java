/*
 * Uploads announcement attachments through the generic FileUploadRepo flow. A
 * SendAnnounceImageEvent from the bus starts the inherited upload, and the overridden hooks point
 * that flow at the attachment list held by the announcement inside the event, build new
 * announcement attachment records, and post progress, success and failure events. On success the
 * same event is wrapped in a PostAnnouncementWithAttachmentEvent. On failure, attachments without
 * a self link are dropped and an ImageUploadFailedEvent is posted. The repo also answers
 * IsUploadingEvent queries from the inherited currentState.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.enums.ProgressState;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.IsUploadingEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.IsUploadingResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementWithAttachmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ProgressEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendAnnounceImageEvent;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;

public class FileUploadAnnounceRepo extends FileUploadRepo<SendAnnounceImageEvent,RAnnouncementAttachment> {

    public FileUploadAnnounceRepo(Context context, Bus bus) {
        super(context, bus);
    }

    @Subscribe
    public void sendImages(SendAnnounceImageEvent event) {
        start(event);
    }

    @Override
    protected List getAttachmentsFromEvent(SendAnnounceImageEvent sendAnnounceImageEvent) {
        return sendAnnounceImageEvent.getPostAnnouncementEvent().getAnnouncementEvent().getAttachments();
    }

    @Override
    protected RAnnouncementAttachment createAttachment(int index) {
        RAnnouncementAttachment rAnnouncementAttachment = new RAnnouncementAttachment();
        // The index passed in is stored on the attachment. This factory gives every attachment the
        // IMAGE type.
        rAnnouncementAttachment.setIndex(index);
        rAnnouncementAttachment.setAttachmentType(RAttachmentType.IMAGE);
        return rAnnouncementAttachment;
    }

    @Override
    protected RAnnouncementAttachment createFileAttachment(int index,RAttachmentType attachmentType) {
        RAnnouncementAttachment rAnnouncementAttachment = new RAnnouncementAttachment();
        rAnnouncementAttachment.setIndex(index);
        // An IMAGE type handed to the file factory is recorded as DOCUMENT, and any other type is
        // kept. For example, IMAGE becomes DOCUMENT and DOCUMENT stays DOCUMENT.
        rAnnouncementAttachment.setAttachmentType(attachmentType == RAttachmentType.IMAGE? RAttachmentType.DOCUMENT : attachmentType);
        return rAnnouncementAttachment;
    }

    @Override
    protected void setAttachments(SendAnnounceImageEvent sendImageEvent, List<RAnnouncementAttachment> rAnnouncementAttachments) {
        // Replaces the announcement's whole attachment list with the built list rather than
        // appending to it.
        sendImageEvent.getPostAnnouncementEvent().getAnnouncementEvent().setAttachments(rAnnouncementAttachments);
    }

    @Override
    protected void postSendEvent(SendAnnounceImageEvent sendImageEvent) {
        BusProvider.getInstance().post(new PostAnnouncementWithAttachmentEvent(sendImageEvent));
    }

    @Override
    protected void onUploadingFailed(SendAnnounceImageEvent event, RetrofitError retrofitError) {
        super.onUploadingFailed(event, retrofitError);
        // Matches are gathered into a separate list and removed afterwards, because removing from
        // the list inside the for-each loop could throw ConcurrentModificationException.
        List<RAttachment> attachments = new ArrayList<>();
        for(RAttachment attachment : event.getPostAnnouncementEvent().getAnnouncementEvent().getAttachments()) {
            // Only attachments without a self link are removed. For example, [A with self link, B
            // without] leaves [A].
            if(attachment.self() == null) {
                attachments.add(attachment);
            }
        }
        event.getPostAnnouncementEvent().getAnnouncementEvent().getAttachments().removeAll(attachments);
        BusProvider.getInstance().post(new ImageUploadFailedEvent<SendAnnounceImageEvent>(retrofitError,event));
    }

    @Override
    protected void postState(ProgressState state, long progress, long max, SendAnnounceImageEvent sendImageEvent) {
        // The event itself is not included, so listeners receive only the state and the progress
        // and max counts.
        BusProvider.getInstance().post(new ProgressEvent(state, progress, max));
    }

    @Subscribe
    public void onIsUploading(IsUploadingEvent event) {
        // STARTED, PREPARING and UPLOADING count as busy, and any other state answers false.
        boolean isUploading = currentState == ProgressState.STARTED ||
                currentState == ProgressState.PREPARING ||
                currentState == ProgressState.UPLOADING;
        BusProvider.getInstance().post(new IsUploadingResponseEvent(isUploading));
    }
}
