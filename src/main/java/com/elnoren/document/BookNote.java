/*
 * Holds one note or highlight as private fields with a plain getter and setter each; no method
 * checks, converts or links the values, so a range is stored exactly as given.
 */
package com.elnoren.document;

/**
 * A note or highlight in a book read by the old reader: the range it covers (file, begin and end
 * content ids and offsets), its kind and colour, its text and when it was made.
 */
public class BookNote {
    private String bookId;
    private int fileId;
    /**
     * bContentId with bOffset marks where the range begins, eContentId with eOffset where it ends.
     */
    private int bContentId;
    private int eContentId;
    private int bOffset;
    private int eOffset;
    /**
     * type and color are bare ints; nothing in this class limits their values.
     */
    private int type;
    private int color;
    private String note;
    /**
     * date and time are separate longs; neither is derived from the other here.
     */
    private long date;
    private long time;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    /**
     * Accessors keep the field's lower-case prefix, getbContentId rather than getBContentId, so
     * callers must match that spelling.
     */
    public int getbContentId() {
        return bContentId;
    }

    public void setbContentId(int bContentId) {
        this.bContentId = bContentId;
    }

    public int geteContentId() {
        return eContentId;
    }

    public void seteContentId(int eContentId) {
        this.eContentId = eContentId;
    }

    public int getbOffset() {
        return bOffset;
    }

    public void setbOffset(int bOffset) {
        this.bOffset = bOffset;
    }

    public int geteOffset() {
        return eOffset;
    }

    public void seteOffset(int eOffset) {
        this.eOffset = eOffset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
