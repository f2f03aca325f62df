/*
 * Parcelable carrier for the data needed to open one CC chapter, passed between Android components
 * in an Intent or Bundle. The parcel constructor and writeToParcel read and write the nine fields
 * in one fixed order, and CREATOR rebuilds an instance from that stream. Apart from parceling, the
 * class only exposes getters.
 */
package com.elnoren.mobile.classicalcourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A CC course chapter to open, as the web page sends it: the CC user, room, live and record ids,
 * course and chapter ids, title, play type (0 live, 1 replay) and share data.
 */
public class CCParams implements Parcelable {

    private String userId;
    private String roomId;
    private String liveId;
    private String recordId;
    private String courseId;
    private String chapterId;
    private String title;
    private int playType;
    private CCShareParams shareParams;

    public CCParams() {
    }

    /**
     * Reads must stay in exactly the order writeToParcel writes: adding or moving a field in one
     * and not the other shifts every later value.
     */
    protected CCParams(Parcel in) {
        userId = in.readString();
        roomId = in.readString();
        liveId = in.readString();
        recordId = in.readString();
        courseId = in.readString();
        chapterId = in.readString();
        title = in.readString();
        playType = in.readInt();
        // shareParams may be null; writeParcelable and readParcelable carry a null through, so
        // getShareParams can return null.
        shareParams = in.readParcelable(CCShareParams.class.getClassLoader());
    }

    public static final Creator<CCParams> CREATOR = new Creator<CCParams>() {
        @Override
        public CCParams createFromParcel(Parcel in) {
            return new CCParams(in);
        }

        @Override
        public CCParams[] newArray(int size) {
            return new CCParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(roomId);
        dest.writeString(liveId);
        dest.writeString(recordId);
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeString(title);
        // playType is written as an int after the seven strings, matching the readInt in the
        // parcel constructor.
        dest.writeInt(playType);
        dest.writeParcelable(shareParams, flags);
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public int getPlayType() {
        return playType;
    }

    public CCShareParams getShareParams() {
        return shareParams;
    }
}
