/*
 * Carries a course knowledge card across Parcels: five strings written in a fixed order and read
 * back in that same order by the Parcel constructor, which CREATOR calls to rebuild a card.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course knowledge card sent as an attachment: the course, the unit label, logo and link.
 */
public class AttCourse implements Parcelable {

    private String courseName;
    private String knowledgeLabel;
    private String knowledgeLogo;
    private String knowledgeUrl;
    private String forwardCourse;

    public AttCourse() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * alone would put each value into the wrong field.
     */
    protected AttCourse(Parcel in) {
        courseName = in.readString();
        knowledgeLabel = in.readString();
        knowledgeLogo = in.readString();
        knowledgeUrl = in.readString();
        forwardCourse = in.readString();
    }

    public String getCourseName() {
        return courseName;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public String getforwardCourse() {
        return forwardCourse;
    }

    @Override
    public int describeContents() {
        // Zero, since the card holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseName);
        dest.writeString(knowledgeLabel);
        dest.writeString(knowledgeLogo);
        dest.writeString(knowledgeUrl);
        dest.writeString(forwardCourse);
    }

    /**
     * Parcelable requires this static CREATOR; newArray only allocates an array of nulls for
     * Parcel array reads.
     */
    public static final Creator<AttCourse> CREATOR = new Creator<AttCourse>() {
        @Override
        public AttCourse createFromParcel(Parcel in) {
            return new AttCourse(in);
        }

        @Override
        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };
}
