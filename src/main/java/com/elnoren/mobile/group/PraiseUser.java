/*
 * Describes one user who liked a notice or topic and lets it travel in an Intent or Bundle as a
 * Parcelable. The Parcel constructor and writeToParcel share one fixed field order (puid, uname,
 * uphoto), and CREATOR rebuilds instances from it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who liked a notice or topic: puid, name and avatar.
 */
public class PraiseUser implements Parcelable {

    private int puid;
    private String uname;
    private String uphoto;

    public PraiseUser() {
    }

    /**
     * Must read puid as an int first and then the two strings, mirroring writeToParcel. A mismatch
     * misreads every field after the mismatched one.
     */
    protected PraiseUser(Parcel in) {
        puid = in.readInt();
        uname = in.readString();
        uphoto = in.readString();
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(puid);
        dest.writeString(uname);
        dest.writeString(uphoto);
    }

    public static final Creator<PraiseUser> CREATOR = new Creator<PraiseUser>() {
        @Override
        public PraiseUser createFromParcel(Parcel in) {
            return new PraiseUser(in);
        }

        @Override
        public PraiseUser[] newArray(int size) {
            return new PraiseUser[size];
        }
    };
}
