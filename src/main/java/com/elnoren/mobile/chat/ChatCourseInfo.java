/*
 * Carries course chat details as a Parcelable: nine fields go out in writeToParcel and come back
 * in the same order in the Parcel constructor. Several fields have only setters here, yet they
 * still travel through the parcel, so they must stay in both methods.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course class behind a course chat: its chat group id (chatid), forum id, class and course,
 * and whether the user teaches it.
 */
public class ChatCourseInfo implements Parcelable {

    private String bbsid;
    private String chatid;
    private boolean isTeacher;
    private String classid;
    private String courseid;
    private String coursename;
    private String teacherfactor;
    private String imageUrl;
    private String classscore;

    public ChatCourseInfo() {
    }

    /**
     * The read order must match writeToParcel exactly; a shift would put, for example, the class
     * id into courseid.
     */
    protected ChatCourseInfo(Parcel in) {
        bbsid = in.readString();
        chatid = in.readString();
        // The flag was written as a byte of 1 or 0, and any nonzero byte reads as true.
        isTeacher = in.readByte() != 0;
        classid = in.readString();
        courseid = in.readString();
        coursename = in.readString();
        teacherfactor = in.readString();
        imageUrl = in.readString();
        classscore = in.readString();
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setClassscore(String classscore) {
        this.classscore = classscore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeString(chatid);
        // Stored as a byte, 1 for a teacher and 0 otherwise, which the Parcel constructor turns
        // back into a boolean.
        dest.writeByte((byte) (isTeacher ? 1 : 0));
        dest.writeString(classid);
        dest.writeString(courseid);
        dest.writeString(coursename);
        dest.writeString(teacherfactor);
        dest.writeString(imageUrl);
        dest.writeString(classscore);
    }

    /**
     * Android rebuilds ChatCourseInfo objects, and arrays of them, through this public static
     * creator.
     */
    public static final Creator<ChatCourseInfo> CREATOR = new Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel in) {
            return new ChatCourseInfo(in);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}
