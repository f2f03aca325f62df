package com.elnoren.video.document;

/**
 * Where the player's document (the video) comes from.
 */
public class DocumentMode {
    /**
     * Local plays the local path whatever playMode is.
     */
    public static final int DOCUMENT_MODE_LOCAL = 0;
    public static final int DOCUMENT_MODE_ONLINE = 1;
}
