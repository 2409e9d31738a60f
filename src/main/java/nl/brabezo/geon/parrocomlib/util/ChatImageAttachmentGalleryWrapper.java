/*
 * Adapts a chat image attachment for the gallery. The preview uses the smallest image entry and
 * the full view uses the largest, both found by scanning the attachment's entries on each call.
 * Non-image entries are ignored, and both lookups return null when there is no image entry.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.net.Uri;

import java.util.List;

import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RChatMessageAttachment;

public class ChatImageAttachmentGalleryWrapper implements GalleryViewable {
    private RChatMessageAttachment chatAttachment;

    public ChatImageAttachmentGalleryWrapper(RChatMessageAttachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public RChatMessageAttachment getChatAttachment() {
        return chatAttachment;
    }

    @Override
    public Uri getPreviewUri() {
        return getSmallestImageEntryUri(chatAttachment.getEntries());
    }

    @Override
    public Uri getUri() {
        return getLargestImageEntryUri(chatAttachment.getEntries());
    }

    /**
     * Keeps the first entry with the strictly greatest size, so among equal sizes the earliest
     * wins; for example, sizes 100, 300 and 300 pick the first 300.
     */
    private Uri getLargestImageEntryUri(List<RAttachmentEntry> entryList) {
        RAttachmentImageEntry largestEntry = null;

        for (RAttachmentEntry rAttachmentEntry : entryList) {
            if (rAttachmentEntry instanceof RAttachmentImageEntry) {
                RAttachmentImageEntry rAttachmentImageEntry = (RAttachmentImageEntry) rAttachmentEntry;
                if (largestEntry == null
                        || (largestEntry != null && largestEntry.getSize() < rAttachmentImageEntry.getSize())) {
                    largestEntry = rAttachmentImageEntry;
                }
            }
        }

        if (largestEntry != null) {
            // The stored URL string is parsed into a Uri as it is.
            return Uri.parse(largestEntry.getUrl());
        }
        return null;
    }

    /**
     * Mirrors the largest-entry search with the comparison reversed; for example, sizes 300, 100
     * and 100 pick the first 100.
     */
    private Uri getSmallestImageEntryUri(List<RAttachmentEntry> entryList) {
        RAttachmentImageEntry smallestEntry = null;

        for (RAttachmentEntry rAttachmentEntry : entryList) {
            if (rAttachmentEntry instanceof RAttachmentImageEntry) {
                RAttachmentImageEntry rAttachmentImageEntry = (RAttachmentImageEntry) rAttachmentEntry;
                if (smallestEntry == null
                        || (smallestEntry != null && smallestEntry.getSize() > rAttachmentImageEntry.getSize())) {
                    smallestEntry = rAttachmentImageEntry;
                }
            }
        }

        if (smallestEntry != null) {
            return Uri.parse(smallestEntry.getUrl());
        }
        return null;
    }
}
