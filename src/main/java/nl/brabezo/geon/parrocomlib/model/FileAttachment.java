/*
 * Describes one file attachment, built either from a path on the device or from an RAttachment
 * received through the REST contract. The path constructor reads the name and size from the file
 * system. The RAttachment constructor copies the name, size and content type from the first entry,
 * but only when that entry is a document entry. getAttachmentType prefers the RAttachment's type
 * over the one set locally. The downloaded, compressed and originalUriId values are set by callers
 * and only stored here.
 */
package nl.brabezo.geon.parrocomlib.model;

import java.io.File;
import java.io.Serializable;

import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;

public class FileAttachment implements Serializable {

    /**
     * Starts true and is cleared only by the RAttachment constructor, and only after it has copied
     * a document entry. An RAttachment whose first entry is of another kind therefore still
     * reports true.
     */
    private boolean localAttachment = true;

    private boolean compressed = false;

    private String fileName;
    private long fileSize;
    private String mimeType;
    private String fileLocation;
    private RAttachmentType attachmentType;
    private RAttachment documentAttachment;
    private boolean downloaded;
    private Integer originalUriId;


    /**
     * File.length returns 0 when the path does not exist, so a missing file gives fileSize 0
     * rather than an exception. The caller supplies the MIME type, and it is not checked against
     * the file.
     */
    public FileAttachment(String fileLocation, String mimeType) {
        this.fileLocation = fileLocation;
        File file = new File(fileLocation);
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.mimeType = mimeType;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isLocalAttachment() {
        return localAttachment;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * get(0) throws when the entry list is empty. When the first entry is not a document entry,
     * fileName and mimeType stay null and fileSize stays 0, and only the attachment reference is
     * kept.
     */
    public FileAttachment(RAttachment documentAttachment) {
        this.documentAttachment = documentAttachment;
        if (documentAttachment.getEntries().get(0) instanceof RAttachmentDocumentEntry) {
            RAttachmentDocumentEntry documentAttachmentEntry = (RAttachmentDocumentEntry) documentAttachment.getEntries().get(0);
            this.fileName = documentAttachmentEntry.getFilename();
            this.fileSize = documentAttachmentEntry.getSize();
            this.mimeType = documentAttachmentEntry.getContentType();
            localAttachment = false;
        }
    }

    public RAttachment getAttachment() {
        return documentAttachment;
    }

    /**
     * When an RAttachment is present, its own type wins and any value given to setAttachmentType
     * is ignored. The stored field is used only for path-based attachments.
     */
    public RAttachmentType getAttachmentType() {
        if (documentAttachment != null)
            return documentAttachment.getAttachmentType();
        return attachmentType;
    }

    public void setAttachmentType(RAttachmentType attachmentType) {
        this.attachmentType = attachmentType;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public Integer getOriginalUriId() {
        return originalUriId;
    }

    public void setOriginalUriId(Integer originalUriId) {
        this.originalUriId = originalUriId;
    }
}
