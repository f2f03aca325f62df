/*
 * Parcelable record of one cloud disk entry sent as an attachment: nine fields set through setters
 * or rebuilt from a parcel, with getters to read them back. The parcel constructor and
 * writeToParcel share one field order, and CREATOR turns a parcel back into an instance. Size is
 * kept as a string, so no number conversion happens here.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud disk file or folder sent as an attachment.
 */
public class AttCloudDiskFile implements Parcelable {

    private String fileId;
    private String resid;
    private String puid;
    private String name;
    private String size;
    /**
     * Parceled as one byte, 1 for true and 0 for false.
     */
    private boolean isfile;
    private String parentPath;
    private String crc;
    private String downPath;

    /**
     * No-argument constructor for building an instance field by field with the setters.
     */
    public AttCloudDiskFile() {
    }

    /**
     * Reads in the order writeToParcel writes: fileId, resid, puid, name, size, isfile,
     * parentPath, crc, downPath.
     */
    protected AttCloudDiskFile(Parcel in) {
        fileId = in.readString();
        resid = in.readString();
        puid = in.readString();
        name = in.readString();
        size = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isfile = in.readByte() != 0;
        parentPath = in.readString();
        crc = in.readString();
        downPath = in.readString();
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the parcel constructor; a field added to one method only shifts
     * all later values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(resid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeByte((byte) (isfile ? 1 : 0));
        dest.writeString(parentPath);
        dest.writeString(crc);
        dest.writeString(downPath);
    }

    /**
     * Used by the Android framework to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<AttCloudDiskFile> CREATOR = new Creator<AttCloudDiskFile>() {
        @Override
        public AttCloudDiskFile createFromParcel(Parcel in) {
            return new AttCloudDiskFile(in);
        }

        @Override
        public AttCloudDiskFile[] newArray(int size) {
            return new AttCloudDiskFile[size];
        }
    };
}
