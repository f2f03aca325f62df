package com.elnoren.video.document;

import java.io.Serializable;

/**
 * A video series to play: its id and title.
 */
public class VideoSeriesInfo implements Serializable {

    /**
     * Serializable so it can be passed as an Intent extra.
     */
    private String serid;
    private String title;

    public void setSerid(String serid) {
        this.serid = serid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
