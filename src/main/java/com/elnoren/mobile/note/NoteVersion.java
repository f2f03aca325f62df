package com.elnoren.mobile.note;

/**
 * The server's version record of one note: its cid, its version number and whether it was
 * deleted (1) on the server.
 */
public class NoteVersion {

    /**
     * With no setters here, a new instance holds a null cid, version 0 and deleted 0.
     */
    private String noteCid;
    private int version;
    private int deleted;

    public String getNoteCid() {
        return noteCid;
    }

    public int getVersion() {
        return version;
    }

    public int getDeleted() {
        return deleted;
    }
}
