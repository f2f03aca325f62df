package com.elnoren.mobile.classicalcourse;

/**
 * Asks CCDownloadService to stop the download with this tag (CCChapterEntity.getTag()).
 */
public class DownloadCancelEvent {

    private final String tag;

    public DownloadCancelEvent(String tag) {
        // Must equal the CCChapterEntity.getTag() value of the download to stop.
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
