package com.gartetor.common;

import java.io.Serializable;

/**
 * What the user did to an image in the viewer: opt 0 kept it, 1 and 2 name the change; with
 * the image's path or URL and its position in the list.
 */
public class PreviewResult implements Serializable {
    /**
     * The class has no setters, so these fields are filled only by deserialization.
     */
    private int opt;
    private String imagePath;
    private String url;
    private int position;

    public int getOpt() {
        return opt;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }
}
