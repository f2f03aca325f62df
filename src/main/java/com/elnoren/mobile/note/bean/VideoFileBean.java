package com.elnoren.mobile.note.bean;

/**
 * One video file found by a scan.
 */
public class VideoFileBean {

    /**
     * Kept as the scan gave it. It is not checked to exist.
     */
    private final String path;

    public VideoFileBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
