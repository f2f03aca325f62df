/*
 * Carries a chat course item between Android components as a Parcelable. writeToParcel writes
 * seven fields and the Parcel constructor reads them back in the same order, so any added field
 * must go into both methods at the same position.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.LiveStatus;

/**
 * A course item sent in a course chat: title, subtitle, kind (type), whether it is only shown
 * locally (msgStatus 1), its plan and live state.
 */
public class AttChatCourse implements Parcelable {

    private String id;
    private String title;
    private String subTitle;
    private int type;
    private int msgStatus;
    private String planId;
    private LiveStatus liveStatus;

    public AttChatCourse() {
    }

    /**
     * Must mirror writeToParcel field by field; the live state comes back as a Serializable and is
     * cast to LiveStatus.
     */
    protected AttChatCourse(Parcel in) {
        id = in.readString();
        title = in.readString();
        subTitle = in.readString();
        type = in.readInt();
        msgStatus = in.readInt();
        planId = in.readString();
        liveStatus = (LiveStatus) in.readSerializable();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getType() {
        return type;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getPlanId() {
        return planId;
    }

    public LiveStatus getLiveStatus() {
        return liveStatus;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(type);
        dest.writeInt(msgStatus);
        dest.writeString(planId);
        // Written as a Serializable; a null live state passes through and reads back as null.
        dest.writeSerializable(liveStatus);
    }

    /**
     * Android rebuilds instances through this field, which must be public, static and named
     * CREATOR.
     */
    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel in) {
            return new AttChatCourse(in);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };
}
