package com.elnoren.reader.epub.mark;

/**
 * One entry of the server's version list for marks or bookmarks: which row (id, uuid), its
 * version and modify time, and whether it was deleted (1).
 */
public class LabelVersions {

    private int id;
    private String uuid;
    /**
     * Meant to be compared with the version stored on the local row that has the same uuid.
     */
    private long version;
    private long modifyTime;
    /**
     * 1 means the row was deleted on the server.
     */
    private int deleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
