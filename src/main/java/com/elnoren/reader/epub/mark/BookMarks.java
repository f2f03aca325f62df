/*
 * Holds one bookmark row and lets it pass between Android components as a Parcelable. Room maps
 * its fields to columns of `bookMark`, with uuid as the non-null primary key. The Parcel
 * constructor and writeToParcel move the same ten fields in the same order, so a new field must go
 * into both at the same position.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmark at a place in a book (fileId, contentId, offset). A row of the `bookMark` table.
 */
@Entity(tableName = "bookMark")
public class BookMarks implements Parcelable {

    /** Sync state of a row; stored and sent by ordinal. */
    public enum OPERATION {
        /**
         * The ordinal is what gets stored, so DEFAULT is 0, MODIFY 1 and DELETE 2. Reordering
         * values or inserting one before the end changes the meaning of rows already saved.
         */
        DEFAULT, MODIFY, DELETE
    }

    /**
     * Key used by the delete and update statements of MarkDaoImpl. The no-argument constructor
     * leaves it null, so it must be set before saving.
     */
    @PrimaryKey
    @NonNull
    private String uuid;
    private String bookId;
    /**
     * The no-user query in MarkDao matches an empty string here; a NULL userId is not found by it.
     */
    private String userId;
    private String content;
    private int fileId;
    private int contentId;
    private int offset;
    private long createTime;
    private long version;
    /**
     * Holds an OPERATION ordinal as a plain int; nothing here checks its range.
     */
    private int operation;

    public BookMarks() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts values
     * into the wrong fields.
     */
    protected BookMarks(Parcel in) {
        uuid = in.readString();
        bookId = in.readString();
        userId = in.readString();
        content = in.readString();
        fileId = in.readInt();
        contentId = in.readInt();
        offset = in.readInt();
        createTime = in.readLong();
        version = in.readLong();
        operation = in.readInt();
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

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
        dest.writeInt(contentId);
        dest.writeInt(offset);
        dest.writeLong(createTime);
        dest.writeLong(version);
        dest.writeInt(operation);
    }

    /**
     * Android uses this static CREATOR to rebuild a BookMarks from a Parcel; newArray only
     * allocates an empty array.
     */
    public static final Creator<BookMarks> CREATOR = new Creator<BookMarks>() {
        @Override
        public BookMarks createFromParcel(Parcel in) {
            return new BookMarks(in);
        }

        @Override
        public BookMarks[] newArray(int size) {
            return new BookMarks[size];
        }
    };
}
