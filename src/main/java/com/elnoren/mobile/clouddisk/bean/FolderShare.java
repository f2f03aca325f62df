/*
 * Parcelable holder for a folder's share id and owner. writeToParcel writes the two strings as
 * shareid then owner, and the Parcel constructor reads them back in that same order. CREATOR
 * rebuilds the object through that constructor, so a CloudDiskFile1 can carry this record nested
 * inside its own parcel.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share record of a cloud-disk folder: the share id and the puid of the owner.
 */
public class FolderShare implements Parcelable {

    private String shareid;
    private String owner;

    public FolderShare() {
    }

    /**
     * Must read in the same order that writeToParcel writes: shareid first, then owner.
     */
    protected FolderShare(Parcel in) {
        shareid = in.readString();
        owner = in.readString();
    }

    public String getShareid() {
        return shareid;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareid);
        dest.writeString(owner);
    }

    /**
     * Used by CloudDiskFile1's readParcelable to rebuild the nested share record.
     */
    public static final Creator<FolderShare> CREATOR = new Creator<FolderShare>() {
        @Override
        public FolderShare createFromParcel(Parcel in) {
            return new FolderShare(in);
        }

        @Override
        public FolderShare[] newArray(int size) {
            return new FolderShare[size];
        }
    };
}
