/*
 * Wraps one run of text so it can travel in a Parcel; text is the only value written and read, so
 * a null text is written and read back as null.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A run of plain text in a note's content, between images.
 */
public class NoteText implements Parcelable {

    private String text;

    /**
     * Text may be null or empty; nothing here checks it.
     */
    public NoteText(String text) {
        this.text = text;
    }

    protected NoteText(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel in) {
            return new NoteText(in);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this single string back in the same position.
        dest.writeString(text);
    }
}
