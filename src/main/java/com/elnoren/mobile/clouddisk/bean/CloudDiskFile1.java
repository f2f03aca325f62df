/*
 * Holds one cloud entry and moves it between screens as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fifteen fields in the same order, so adding or reordering a field
 * means changing both places, or every later value is read into the wrong field. The parent folder
 * is itself a CloudDiskFile1 and is parcelled inside the child, so the whole chain of ancestors
 * travels with an entry.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder of the cloud disk, as the server lists it. The field names follow the server's
 * JSON. parentFolder is the folder it was listed in (set by the browser, not by the server).
 */
public class CloudDiskFile1 implements Parcelable {

    private String resid;
    private String name;
    private String puid;
    private String objectId;
    /**
     * True for a file and false for a folder; buildCloudDiskFile sets it to true for uploads.
     */
    private boolean isfile;
    private boolean isempty;
    /**
     * The folder path or id the entry lives in, as a string; it is separate from the parentFolder
     * object below.
     */
    private String parentPath;
    /**
     * Written with writeParcelable, so each ancestor is written recursively and a null parent is
     * read back as null.
     */
    private CloudDiskFile1 parentFolder;
    /**
     * Kept as text; buildCloudDiskFile stores String.valueOf of the byte length here.
     */
    private String size;
    private String suffix;
    private String thumbnail;
    private String downUrl;
    private FolderShare shareInfo;
    private String crc;
    /**
     * The path of a downloaded copy on the phone; CloudDiskManager only opens non-audio files in
     * another app when this path is non-empty.
     */
    private String local_path;

    public CloudDiskFile1() {
    }

    /**
     * Must follow writeToParcel step for step: eleven strings, two bytes and two nested
     * parcelables, in that exact order.
     */
    protected CloudDiskFile1(Parcel in) {
        resid = in.readString();
        name = in.readString();
        puid = in.readString();
        objectId = in.readString();
        // Booleans travel as one byte each, where any non-zero value reads back as true.
        isfile = in.readByte() != 0;
        isempty = in.readByte() != 0;
        parentPath = in.readString();
        // Uses this class's loader so the nested parent can be rebuilt as a CloudDiskFile1.
        parentFolder = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        size = in.readString();
        suffix = in.readString();
        thumbnail = in.readString();
        downUrl = in.readString();
        shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        crc = in.readString();
        local_path = in.readString();
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public boolean isIsempty() {
        return isempty;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public CloudDiskFile1 getParentFolder() {
        return parentFolder;
    }

    /**
     * Sets the parentFolder field, which getParentFolder returns.
     */
    public void setParent(CloudDiskFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixes the field order that the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resid);
        dest.writeString(name);
        dest.writeString(puid);
        dest.writeString(objectId);
        // Writes 1 for true and 0 for false, matching the `!= 0` check on the reading side.
        dest.writeByte((byte) (isfile ? 1 : 0));
        dest.writeByte((byte) (isempty ? 1 : 0));
        dest.writeString(parentPath);
        // Passes the caller's flags down to the nested parent unchanged.
        dest.writeParcelable(parentFolder, flags);
        dest.writeString(size);
        dest.writeString(suffix);
        dest.writeString(thumbnail);
        dest.writeString(downUrl);
        // May write a null share record; it is read back as null.
        dest.writeParcelable(shareInfo, flags);
        dest.writeString(crc);
        dest.writeString(local_path);
    }

    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            return new CloudDiskFile1(in);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };
}
