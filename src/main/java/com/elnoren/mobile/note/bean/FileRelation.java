package com.elnoren.mobile.note.bean;

/**
 * One file stored by the small-file upload endpoint, as its JSON reply describes it: the
 * address, the checksum, the server object id and the file suffix.
 */
public class FileRelation {
    /**
     * With no setters here, a new instance leaves all four fields null.
     */
    private String url;
    private String crc;
    private String objectid;
    private String suffix;

    public String getUrl() {
        return url;
    }

    public String getCrc() {
        return crc;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getSuffix() {
        return suffix;
    }
}
