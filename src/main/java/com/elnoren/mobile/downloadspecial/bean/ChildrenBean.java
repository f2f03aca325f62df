package com.elnoren.mobile.downloadspecial.bean;

/**
 * One chapter of a special (subject): its id, name, page and download address.
 */
public class ChildrenBean {

    /**
     * No constructor or setter assigns these fields, so this class alone leaves them at 0 and
     * null.
     */
    private long id;
    private String name;
    private String chapterUrl;
    private String downUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
