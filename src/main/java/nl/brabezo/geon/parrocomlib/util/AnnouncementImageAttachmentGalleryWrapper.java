/*
 * Presents an announcement attachment to a gallery through GalleryViewable. Among the attachment's
 * entries only RAttachmentImageEntry items count: the one with the largest size gives the full
 * image URI and the one with the smallest size gives the preview URI. Two wrappers are equal when
 * their attachments' self() ids are equal.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.net.Uri;

import java.util.List;

import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;

public class AnnouncementImageAttachmentGalleryWrapper implements GalleryViewable {
    private RAnnouncementAttachment announcementAttachment;

    public AnnouncementImageAttachmentGalleryWrapper(RAnnouncementAttachment rAnnouncementAttachment) {
        this.announcementAttachment = rAnnouncementAttachment;
    }

    public RAnnouncementAttachment getAnnouncementAttachment() {
        return announcementAttachment;
    }

    @Override
    public Uri getUri() {
        return getLargestImageEntryUri(announcementAttachment.getEntries());
    }

    @Override
    public Uri getPreviewUri() {
        return getSmallestImageEntryUri(announcementAttachment.getEntries());
    }

    private Uri getLargestImageEntryUri(List<RAttachmentEntry> entries) {
        RAttachmentImageEntry largestImageEntry = null;
        for (RAttachmentEntry entry : entries) {
            if (entry instanceof RAttachmentImageEntry) {
                RAttachmentImageEntry imageEntry = (RAttachmentImageEntry) entry;

                // The strict comparison keeps the first of equal sizes: for sizes 100, 300 and 300
                // the first 300 entry is chosen.
                if (largestImageEntry == null || (largestImageEntry != null && largestImageEntry.getSize() < imageEntry.getSize())) {
                    largestImageEntry = imageEntry;
                }
            }
        }

        if (largestImageEntry != null) {
            return Uri.parse(largestImageEntry.getUrl());
        } else {
            // Reached when the list holds no image entries, including when it is empty.
            return null;
        }
    }

    private Uri getSmallestImageEntryUri(List<RAttachmentEntry> entries) {
        RAttachmentImageEntry smallestImageEntry = null;
        for (RAttachmentEntry entry : entries) {
            if (entry instanceof RAttachmentImageEntry) {
                RAttachmentImageEntry imageEntry = (RAttachmentImageEntry) entry;

                // Only a strictly smaller size replaces the current pick, so for sizes 50, 20 and
                // 20 the first 20 entry wins.
                if (smallestImageEntry == null || (smallestImageEntry != null && smallestImageEntry.getSize() > imageEntry.getSize())) {
                    smallestImageEntry = imageEntry;
                }
            }
        }

        if (smallestImageEntry != null) {
            return Uri.parse(smallestImageEntry.getUrl());
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnnouncementImageAttachmentGalleryWrapper)) {
            return false;
        }
        // Equality ignores the entries themselves and compares only the ids from self().
        return this.announcementAttachment.self().getId().equals(((AnnouncementImageAttachmentGalleryWrapper) o).getAnnouncementAttachment().self().getId());
    }
}
