package com.elnoren.fanya.aphone.ui.video;

/**
 * One way to play a course video: the line (server) name, the quality ("px") and its URL.
 */
public class VideoLineBean {
    /**
     * There are no setters, so each field is null unless filled in from the line data.
     */
    private String line;
    private String px;
    private String lineUrl;

    public String getLine() {
        return line;
    }

    public String getPx() {
        return px;
    }

    public String getLineUrl() {
        return lineUrl;
    }
}
