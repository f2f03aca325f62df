/*
 * Carries a recommended note as a Parcelable of three strings: the note's cid, then its notebook's
 * cid and name. writeToParcel and the Parcel constructor keep the same order, with cid first. Only
 * notebookName has a setter, so the displayed name can be replaced while both cids stay as
 * received.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended note: its cid and the notebook it sits in.
 */
public class DynamicNote implements Parcelable {
    private String cid;
    private String notebookCid;
    private String notebookName;

    public DynamicNote() {
    }

    /**
     * All three fields are strings, so a wrong read order would not fail. It would silently swap
     * values between fields.
     */
    protected DynamicNote(Parcel in) {
        cid = in.readString();
        notebookCid = in.readString();
        notebookName = in.readString();
    }

    public String getCid() {
        return cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(notebookCid);
        dest.writeString(notebookName);
    }

    public static final Creator<DynamicNote> CREATOR = new Creator<DynamicNote>() {
        @Override
        public DynamicNote createFromParcel(Parcel in) {
            return new DynamicNote(in);
        }

        @Override
        public DynamicNote[] newArray(int size) {
            return new DynamicNote[size];
        }
    };
}
