/*
 * A Room entity for the bookFont table that describes one downloadable font. It holds the font's
 * name, link, size, object id, suffix and two image fields, plus its local download progress: the
 * resume offset, the saved file path and the state int. The class has no logic of its own; Room
 * fills and reads it through the getters and setters.
 */
package com.elnoren.reader.epub;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloadable reader font and its local download state. A row of the `bookFont` table.
 */
@Entity(tableName = "bookFont")
public class BookFont {

    /** Download state, stored by ordinal. */
    public enum DownLoadState {
        /**
         * downLoadState holds one of these ordinals: 0 Normal, 1 DownLoading, 2 Complete.
         */
        Normal, DownLoading, Complete
    }

    /**
     * The id is assigned by the caller; the PrimaryKey annotation does not auto-generate it.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String downloadLink;
    private long fileSize;
    private String objectId;
    private String suffix;
    private String image_2x;
    private String image_3x;
    /** Bytes already downloaded, to resume from. */
    private long breakPoint;
    private String fontPath;
    /**
     * It is not typed as DownLoadState, so any int can be stored; compare it against DownLoadState
     * ordinals.
     */
    private int downLoadState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getImage_2x() {
        return image_2x;
    }

    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    public String getImage_3x() {
        return image_3x;
    }

    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    public long getBreakPoint() {
        return breakPoint;
    }

    public void setBreakPoint(long breakPoint) {
        this.breakPoint = breakPoint;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }
}
