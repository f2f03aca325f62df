/*
 * Carries a cloud file attachment's name, size and remote reference as three strings, set through
 * setters and passed between components in a Parcel.
 */
package com.elnoren.email.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud disk file attached to an email: its name, size and the cloud resource id it is fetched
 * by.
 */
public class EmailYunAtt implements Parcelable {
    private String attachName;
    private String attachSize;
    private String remoteURl;

    public EmailYunAtt() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them; changing the order or fields on
     * one side without the other mixes them up.
     */
    protected EmailYunAtt(Parcel in) {
        attachName = in.readString();
        attachSize = in.readString();
        remoteURl = in.readString();
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public void setRemoteURl(String remoteURl) {
        this.remoteURl = remoteURl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachName);
        dest.writeString(attachSize);
        dest.writeString(remoteURl);
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects from a Parcel; newArray
     * returns an array of nulls.
     */
    public static final Creator<EmailYunAtt> CREATOR = new Creator<EmailYunAtt>() {
        @Override
        public EmailYunAtt createFromParcel(Parcel in) {
            return new EmailYunAtt(in);
        }

        @Override
        public EmailYunAtt[] newArray(int size) {
            return new EmailYunAtt[size];
        }
    };
}
