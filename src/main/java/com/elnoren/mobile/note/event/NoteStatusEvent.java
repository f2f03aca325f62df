package com.elnoren.mobile.note.event;

/**
 * The upload state of one note changed: 0 uploading, 1 uploaded, 2 failed (other codes are the
 * server's failure codes).
 */
public class NoteStatusEvent {
    private String cid;
    /**
     * 0 uploading, 1 uploaded, 2 failed; any other value is a server failure code.
     */
    private int status;

    public NoteStatusEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }

    public String getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }
}
