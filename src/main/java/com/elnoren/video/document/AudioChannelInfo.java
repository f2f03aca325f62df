package com.elnoren.video.document;

import java.io.Serializable;

/**
 * An audio book channel to play: its id (dxid) and name.
 */
public class AudioChannelInfo implements Serializable {

    /**
     * Serializable so it can be passed as an Intent extra.
     */
    private String dxid;
    private String name;

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
