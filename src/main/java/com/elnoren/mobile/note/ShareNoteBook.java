package com.elnoren.mobile.note;

import android.os.Parcel;

/**
 * A notebook another user shares, shown as a row of a shared-note list.
 */
public class ShareNoteBook extends NoteBook {

    public ShareNoteBook() {
    }

    protected ShareNoteBook(Parcel in) {
        // ShareNoteBook adds no fields, so its parcel layout is exactly NoteBook's.
        super(in);
    }

    /**
     * Has its own CREATOR so that unparcelling gives back a ShareNoteBook and not a plain
     * NoteBook.
     */
    public static final Creator<ShareNoteBook> CREATOR = new Creator<ShareNoteBook>() {
        @Override
        public ShareNoteBook createFromParcel(Parcel in) {
            return new ShareNoteBook(in);
        }

        @Override
        public ShareNoteBook[] newArray(int size) {
            return new ShareNoteBook[size];
        }
    };
}
