package com.elnoren.mobile.group;

/**
 * A subject page linked from the feed: its title and the URL opened in the web viewer.
 */
public class DynamicSubject {
    private String resTitle;
    private String resUrl;

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }
}
