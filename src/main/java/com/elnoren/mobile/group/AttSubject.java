/*
 * Carries a subject or chapter attachment as a Parcelable with nine fields: one int category
 * followed by eight strings. writeToParcel and the Parcel constructor keep the same order. The
 * subject fields and the chapter fields are both carried whatever the category, so each reader
 * decides which title, logo and link to use. The class exposes getters only.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject or one of its chapters sent as an attachment; category 0 is the subject itself.
 */
public class AttSubject implements Parcelable {

    private int category;
    private String unifiedCateID;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectLogo;
    private String subjectLink;
    private String chapterTitle;
    private String chapterLogo;
    private String chapterLink;

    public AttSubject() {
    }

    /**
     * Must mirror writeToParcel exactly: category first, then the eight strings from unifiedCateID
     * to chapterLink. A string written as null is read back as null.
     */
    protected AttSubject(Parcel in) {
        category = in.readInt();
        unifiedCateID = in.readString();
        subjectTitle = in.readString();
        subjectDescription = in.readString();
        subjectLogo = in.readString();
        subjectLink = in.readString();
        chapterTitle = in.readString();
        chapterLogo = in.readString();
        chapterLink = in.readString();
    }

    public int getCategory() {
        return category;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeString(unifiedCateID);
        dest.writeString(subjectTitle);
        dest.writeString(subjectDescription);
        dest.writeString(subjectLogo);
        dest.writeString(subjectLink);
        dest.writeString(chapterTitle);
        dest.writeString(chapterLogo);
        dest.writeString(chapterLink);
    }

    /**
     * Lets Parcel and Bundle rebuild an AttSubject. The field must stay public static final and be
     * named CREATOR so that Android can find it.
     */
    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };
}
