/*
 * Holds the fields of a voice attachment and carries them between Android components through a
 * Parcel. writeToParcel writes nine values in a fixed order, and the Parcel constructor reads them
 * back in that order. CREATOR is the hook the platform calls to rebuild an AttVoice from the
 * stream.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voice attachment of a note or message. local_Path is the recorded file before upload; objectId is
 * the uploaded file and objectId2 the converted (amr) copy. voiceLength is the duration.
 */
public class AttVoice implements Parcelable {

    private String objectId;
    private String objectId2;
    private String local_Path;
    private String fileTitle;
    private long fileLength;
    private long voiceLength;
    private String type;
    private String url;
    private long createTime;

    public AttVoice() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A field added or moved on only
     * one side shifts every later read.
     */
    protected AttVoice(Parcel in) {
        objectId = in.readString();
        objectId2 = in.readString();
        local_Path = in.readString();
        fileTitle = in.readString();
        // fileLength and voiceLength are read as longs right after fileTitle, matching the
        // writeLong calls.
        fileLength = in.readLong();
        voiceLength = in.readLong();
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

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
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

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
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
        // The parcel layout is objectId, objectId2, local_Path, fileTitle, fileLength,
        // voiceLength, type, url, createTime. The constructor must keep this same sequence.
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(local_Path);
        dest.writeString(fileTitle);
        dest.writeLong(fileLength);
        dest.writeLong(voiceLength);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeLong(createTime);
    }

    /**
     * Parcel and Intent extras use this to rebuild instances. newArray only allocates an array
     * whose slots are all null.
     */
    public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
        @Override
        public AttVoice createFromParcel(Parcel in) {
            return new AttVoice(in);
        }

        @Override
        public AttVoice[] newArray(int size) {
            return new AttVoice[size];
        }
    };
}
