/*
 * Holds twelve string fields and carries them between components as a Parcelable. The parcel
 * constructor reads the fields back in the order writeToParcel writes them.
 */
package com.elnoren.mobile.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi clock-in card sent as an attachment: who clocked in, where, when, and its signature.
 */
public class AttWifiCard implements Parcelable {

    private String uid;
    private String user;
    private String deptId;
    private String clockinDate;
    private String datetime;
    private String subjectContent;
    private String iconUrl;
    private String url;
    private String sign;
    private String md5key;
    private String title;
    private String subjectTitle;

    /**
     * An empty card, for the setters to fill before it is written to a parcel.
     */
    public AttWifiCard() {
    }

    public String getUid() {
        return uid;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getClockinDate() {
        return clockinDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, uid through
     * subjectTitle. A new field has to be added at the same place in both methods, or every later
     * field is read into the wrong slot.
     */
    protected AttWifiCard(Parcel in) {
        uid = in.readString();
        user = in.readString();
        deptId = in.readString();
        clockinDate = in.readString();
        datetime = in.readString();
        subjectContent = in.readString();
        iconUrl = in.readString();
        url = in.readString();
        sign = in.readString();
        md5key = in.readString();
        title = in.readString();
        subjectTitle = in.readString();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setClockinDate(String clockinDate) {
        this.clockinDate = clockinDate;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setSubjectContent(String subjectContent) {
        this.subjectContent = subjectContent;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMd5key() {
        return md5key;
    }

    public void setMd5key(String md5key) {
        this.md5key = md5key;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null.
        dest.writeString(uid);
        dest.writeString(user);
        dest.writeString(deptId);
        dest.writeString(clockinDate);
        dest.writeString(datetime);
        dest.writeString(subjectContent);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeString(sign);
        dest.writeString(md5key);
        dest.writeString(title);
        dest.writeString(subjectTitle);
    }

    /**
     * The framework looks up this static CREATOR by name to rebuild cards from a parcel, for
     * example when a card is read back with getParcelableExtra.
     */
    public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
        @Override
        public AttWifiCard createFromParcel(Parcel in) {
            return new AttWifiCard(in);
        }

        @Override
        public AttWifiCard[] newArray(int size) {
            return new AttWifiCard[size];
        }
    };
}
