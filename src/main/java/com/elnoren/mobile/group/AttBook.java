/*
 * Holds one book's identifiers, descriptive text and links as thirteen strings and moves them
 * through a Parcel. The Parcel constructor reads them in the order writeToParcel writes them, from
 * bookSSId to bookDownUrl, and CREATOR rebuilds instances through that constructor. Any field may
 * be null, and a null string is written and read back as null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book sent as an attachment: its ids, title, author, publisher and links.
 */
public class AttBook implements Parcelable {

    /**
     * bookSSId and bookDXId are kept as two separate identifiers, and neither is derived from the
     * other in this class.
     */
    private String bookSSId;
    private String bookDXId;
    private String bookTitle;
    private String bookAuthor;
    private String bookContent;
    private String bookSubject;
    private String bookPublisher;
    private String bookPublishDate;
    private String bookISBN;
    private String bookCoverUrl;
    private String bookUrl;
    private String bookDetailUrl;
    private String bookDownUrl;

    public AttBook() {
    }

    protected AttBook(Parcel in) {
        // The read order must mirror writeToParcel string for string. All thirteen fields have one
        // type, so a swapped or missing line raises no error; it shifts every later value into the
        // wrong field, for example putting the title into bookDXId.
        bookSSId = in.readString();
        bookDXId = in.readString();
        bookTitle = in.readString();
        bookAuthor = in.readString();
        bookContent = in.readString();
        bookSubject = in.readString();
        bookPublisher = in.readString();
        bookPublishDate = in.readString();
        bookISBN = in.readString();
        bookCoverUrl = in.readString();
        bookUrl = in.readString();
        bookDetailUrl = in.readString();
        bookDownUrl = in.readString();
    }

    public String getBookSSId() {
        return bookSSId;
    }

    public void setBookSSId(String bookSSId) {
        this.bookSSId = bookSSId;
    }

    public String getBookDXId() {
        return bookDXId;
    }

    public void setBookDXId(String bookDXId) {
        this.bookDXId = bookDXId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    public void setBookPublishDate(String bookPublishDate) {
        this.bookPublishDate = bookPublishDate;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public void setBookDetailUrl(String bookDetailUrl) {
        this.bookDetailUrl = bookDetailUrl;
    }

    public void setBookDownUrl(String bookDownUrl) {
        this.bookDownUrl = bookDownUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class needs a write here and a read at the same position in the
        // Parcel constructor. Appending both at the end leaves the existing order intact.
        dest.writeString(bookSSId);
        dest.writeString(bookDXId);
        dest.writeString(bookTitle);
        dest.writeString(bookAuthor);
        dest.writeString(bookContent);
        dest.writeString(bookSubject);
        dest.writeString(bookPublisher);
        dest.writeString(bookPublishDate);
        dest.writeString(bookISBN);
        dest.writeString(bookCoverUrl);
        dest.writeString(bookUrl);
        dest.writeString(bookDetailUrl);
        dest.writeString(bookDownUrl);
    }

    /**
     * The platform, and callers of readParcelable or createTypedArrayList, use this to rebuild a
     * book; newArray only makes an array of nulls of the given size.
     */
    public static final Creator<AttBook> CREATOR = new Creator<AttBook>() {
        @Override
        public AttBook createFromParcel(Parcel in) {
            return new AttBook(in);
        }

        @Override
        public AttBook[] newArray(int size) {
            return new AttBook[size];
        }
    };
}
