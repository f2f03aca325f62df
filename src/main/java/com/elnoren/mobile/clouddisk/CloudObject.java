package com.elnoren.mobile.clouddisk;

/**
 * A stored cloud object as the object URL (ApiUrls.getCloudObjectUrl) describes it: its id, the
 * download URL and the play URLs (http, and httphd for high definition).
 */
public class CloudObject {
    private String objectid;
    private String download;
    private String http;
    private String httphd;

    public String getObjectid() {
        return objectid;
    }

    public String getDownload() {
        return download;
    }

    public String getHttp() {
        return http;
    }

    /**
     * High-definition play URL; http is the standard one.
     */
    public String getHttphd() {
        return httphd;
    }
}
