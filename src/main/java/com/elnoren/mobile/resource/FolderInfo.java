/*
 * Carries a folder's id, name and parent id between Android components as a Parcelable. The
 * constructor and writeToParcel must read and write the three fields in the same order and with
 * the same types.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource folder: its id (cfid), its name and the id of the folder it sits in (pid).
 */
public class FolderInfo implements Parcelable {

    private long cfid;
    private String folderName;
    private long pid;

    public FolderInfo() {
    }

    /**
     * Reads long, string, long, matching writeToParcel; swapping any two reads would mix cfid and
     * pid up.
     */
    protected FolderInfo(Parcel in) {
        cfid = in.readLong();
        folderName = in.readString();
        pid = in.readLong();
    }

    public long getCfid() {
        return cfid;
    }

    public String getFolderName() {
        return folderName;
    }

    public long getPid() {
        return pid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cfid);
        dest.writeString(folderName);
        dest.writeLong(pid);
    }

    /**
     * Android uses this to rebuild instances and arrays of FolderInfo from a parcel.
     */
    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };
}
