/*
 * Holds one text mark row for the `note` table and lets it pass between Android components as a
 * Parcelable. Room maps every field except marking to a column, with uuid as the non-null primary
 * key. The Parcel constructor and writeToParcel move all eighteen fields, marking included, in the
 * same order, so a change must go into both at the same place.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A text mark (underline or highlight, maybe with a note) on a stretch of a book: from
 * (fileId, contentId, offset) to (fileId2, contentId2, offset2). A row of the `note` table.
 */
@Entity(tableName = "note")
public class PageMark implements Parcelable {

    /** Sync state of a row; stored and sent by ordinal. */
    public enum OPERATION {
        /**
         * Stored by ordinal: DEFAULT 0, MODIFY 1, DELETE 2. MarkDatabase passes DELETE's 2 to
         * leave deleted marks out, so values must only ever be appended.
         */
        DEFAULT, MODIFY, DELETE
    }

    /** How the mark is drawn; stored by ordinal. */
    public enum TYPE {
        /**
         * UNDERLINE is the only value, so a stored type of 0 is the only one that names a TYPE.
         * New values must be appended to keep stored numbers meaning the same.
         */
        UNDERLINE
    }

    /**
     * Key for update and delete by uuid; it stays null after the no-argument constructor until
     * set.
     */
    @PrimaryKey
    @NonNull
    private String uuid;
    private String bookId;
    private String userId;
    private String content;
    private int fileId;
    /**
     * fileId2, contentId2 and offset2 form the end of the range, paired with fileId, contentId and
     * offset as the start.
     */
    private int fileId2;
    private int contentId;
    private int contentId2;
    private int offset;
    private int offset2;
    /**
     * Holds a TYPE ordinal as a plain int, with no range check.
     */
    private int type;
    private long createTime;
    /**
     * A column this table has and the bookMark table lacks.
     */
    private long modifyTime;
    /** JSON with the mark's look, e.g. {"colorIndex":0}. */
    private String mark;
    private String noteId;
    private long version;
    /**
     * Holds an OPERATION ordinal as a plain int.
     */
    private int operation;

    /** True while the mark is being selected on the page and not saved yet. */
    @Ignore
    private boolean marking;

    public PageMark() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, ending with the marking byte; any mismatch
     * shifts values into the wrong fields.
     */
    protected PageMark(Parcel in) {
        uuid = in.readString();
        bookId = in.readString();
        userId = in.readString();
        content = in.readString();
        fileId = in.readInt();
        fileId2 = in.readInt();
        contentId = in.readInt();
        contentId2 = in.readInt();
        offset = in.readInt();
        offset2 = in.readInt();
        type = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        mark = in.readString();
        noteId = in.readString();
        version = in.readLong();
        operation = in.readInt();
        // Any nonzero byte counts as true. The flag travels through a Parcel even though Room
        // never stores it, so a mark copied mid-selection keeps its state.
        marking = in.readByte() != 0;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getFileId2() {
        return fileId2;
    }

    public void setFileId2(int fileId2) {
        this.fileId2 = fileId2;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentId2() {
        return contentId2;
    }

    public void setContentId2(int contentId2) {
        this.contentId2 = contentId2;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset2() {
        return offset2;
    }

    public void setOffset2(int offset2) {
        this.offset2 = offset2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * Sets the selection flag that is parceled but not saved to the table.
     */
    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(bookId);
        dest.writeString(userId);
        dest.writeString(content);
        dest.writeInt(fileId);
        dest.writeInt(fileId2);
        dest.writeInt(contentId);
        dest.writeInt(contentId2);
        dest.writeInt(offset);
        dest.writeInt(offset2);
        dest.writeInt(type);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeString(mark);
        dest.writeString(noteId);
        dest.writeLong(version);
        dest.writeInt(operation);
        dest.writeByte((byte) (marking ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild a PageMark from a Parcel; newArray only
     * allocates an empty array.
     */
    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            return new PageMark(in);
        }

        @Override
        public PageMark[] newArray(int size) {
            return new PageMark[size];
        }
    };
}
