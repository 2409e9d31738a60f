/*
 * Base for the image-sending events: holds a list of integer ids and an optional list of
 * FileAttachment entries, both kept by reference.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.io.Serializable;
import java.util.ArrayList;

import nl.brabezo.geon.parrocomlib.model.FileAttachment;

/**
 * Because it implements Serializable, serializing an instance needs every field of a subclass and
 * every FileAttachment element to be serializable too.
 */
public class SendImageEvent implements Serializable {

    private ArrayList<Integer> idList;
    private ArrayList<FileAttachment> attachmentUriList;

    public ArrayList<Integer> getIdList() {
        return idList;
    }

    /**
     * Chains to the two-argument constructor with a null attachment list.
     */
    public SendImageEvent(ArrayList<Integer> idList) {
        this(idList, null);
    }
    public SendImageEvent(ArrayList<Integer> idList, ArrayList<FileAttachment> attachmentUriList) {
        this.idList = idList;
        this.attachmentUriList = attachmentUriList;
    }

    public ArrayList<FileAttachment> getAttachmentUriList() { return attachmentUriList; }
}
