package com.elnoren.upload.entity;

/**
 * A local file to upload; its media type codes.
 */
public class UploadFileInfo {

    /**
     * The media type code of an audio file.
     */
    public static final int audioType = 1;
}
