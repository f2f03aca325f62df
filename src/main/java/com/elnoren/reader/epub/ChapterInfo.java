/*
 * Mutable holder for one chapter entry: a title, an href, an anchor and a summary. Each value is
 * set and read through plain getters and setters with no checks, so any of them may stay null.
 */
package com.elnoren.reader.epub;

public class ChapterInfo {

    private String title;
    private String href;
    private String anchor;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
