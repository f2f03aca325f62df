package com.elnoren.mobile.note;

import android.text.TextUtils;

/**
 * A note image together with the cid of the note it belongs to, as it goes through the upload
 * queue. Two wrappers are equal when they hold the same note and image, so a new wrapper finds a
 * queued upload.
 */
public class NoteImageWrapper {

    public final String cid;
    private final NoteImage noteImage;

    public NoteImageWrapper(String noteCid, NoteImage noteImage) {
        this.cid = noteCid;
        this.noteImage = noteImage;
    }

    public String getCid() {
        return cid;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteImageWrapper)) return false;
        NoteImageWrapper other = (NoteImageWrapper) o;
        // Same note cid and same image code; a null image equals only another null image.
        return TextUtils.equals(cid, other.cid)
                && (noteImage == null ? other.noteImage == null : noteImage.equals(other.noteImage));
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal wrappers always hash alike.
        return 31 * (cid != null ? cid.hashCode() : 0) + (noteImage != null ? noteImage.hashCode() : 0);
    }
}
