/*
 * Holds the fields of a video attachment and carries them between Android components through a
 * Parcel. writeToParcel writes eleven values in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR is the hook the platform calls to rebuild an AttVideo from
 * that stream. Apart from the parcel path, the plain getters and setters are the only way the
 * fields are read or changed.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video attachment of a note or message. file_path is the local file before upload; objectId is the
 * uploaded file and objectId2 the converted copy. Lengths: fileLength in bytes, videoLength in seconds.
 */
public class AttVideo implements Parcelable {

    private String objectId;
    private String objectId2;
    private String resid;
    private String file_path;
    private String fileTitle;
    private long fileLength;
    private long videoLength;
    private String coverUrl;
    private String type;
    private String url;
    private long createTime;

    public AttVideo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on one side only shifts every later read, so a string slot could be read as a long.
     */
    protected AttVideo(Parcel in) {
        objectId = in.readString();
        objectId2 = in.readString();
        resid = in.readString();
        file_path = in.readString();
        fileTitle = in.readString();
        // fileLength and videoLength are read as longs between fileTitle and coverUrl, matching
        // the two writeLong calls.
        fileLength = in.readLong();
        videoLength = in.readLong();
        coverUrl = in.readString();
        type = in.readString();
        url = in.readString();
        createTime = in.readLong();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout the constructor expects: objectId, objectId2, resid,
        // file_path, fileTitle, fileLength, videoLength, coverUrl, type, url, createTime.
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(resid);
        dest.writeString(file_path);
        dest.writeString(fileTitle);
        dest.writeLong(fileLength);
        dest.writeLong(videoLength);
        dest.writeString(coverUrl);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeLong(createTime);
    }

    /**
     * Parcel and Intent extras use this to rebuild instances. newArray only allocates an array
     * whose slots are all null.
     */
    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel in) {
            return new AttVideo(in);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };
}
