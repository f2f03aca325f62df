package com.elnoren.mobile.group;

/**
 * An attachment (voice or video) waiting in an upload queue: the item it belongs to (id, and
 * where it comes from, e.g. ExtraConstants.FROM_NOTE) and whether it is uploaded (1) or not (0).
 */
public class UploadAttachment {

    /**
     * attachment and attachmentType are set separately; nothing here checks that they agree.
     */
    private Attachment attachment;
    private int attachmentType;
    /**
     * The id is a String, so compare it with equals, not ==.
     */
    private String id;
    private int from;
    private int isUploaded;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * This is a plain int, not a boolean; values other than 1 and 0 pass through unchecked.
     */
    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
