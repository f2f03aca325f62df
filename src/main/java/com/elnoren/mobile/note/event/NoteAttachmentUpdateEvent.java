package com.elnoren.mobile.note.event;

/**
 * The attachments of the local note with this cid changed (e.g. an upload finished).
 */
public class NoteAttachmentUpdateEvent {
    /**
     * Only the cid travels; the changed attachments are not carried here.
     */
    private String cid;

    public NoteAttachmentUpdateEvent(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }
}
