/*
 * Carries a book between screens as a Parcelable. writeToParcel writes the fifteen fields as
 * strings in a fixed order and the Parcel constructor reads them back in that same order, so
 * adding or reordering a field means changing both together. The format travels as its enum name
 * and comes back through BookFormat.valueOf. Only id, path, unzipPath, title and format have
 * setters; the other fields have only getters here.
 */
package com.elnoren.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book opened in the reader: the local file and its format, plus the catalogue data (ssid, dxid,
 * isbn...) the app passes along when it opens a book it knows.
 */
public class CBook implements Parcelable {

    private String id;
    private String path;
    private String unzipPath;
    private String title;
    private BookFormat format;
    private String author;
    private String publisher;
    private String publishDate;
    private String isbn;
    private String ssid;
    private String dxid;
    private String coverPath;
    private String coverUrl;
    private String downloadUrl;
    private String pageUrl;

    public CBook() {
    }

    protected CBook(Parcel in) {
        id = in.readString();
        path = in.readString();
        unzipPath = in.readString();
        title = in.readString();
        String formatName = in.readString();
        // Null stands for no format; a non-null name must match a BookFormat constant, or valueOf
        // throws IllegalArgumentException.
        format = formatName == null ? null : BookFormat.valueOf(formatName);
        author = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        isbn = in.readString();
        ssid = in.readString();
        dxid = in.readString();
        coverPath = in.readString();
        coverUrl = in.readString();
        downloadUrl = in.readString();
        pageUrl = in.readString();
    }

    /**
     * The book's id; a book opened from a bare file has none and is identified by its path.
     */
    public String getId() {
        // A set id always wins. Without one, the path's String hash in hex is used: a hash of 255
        // gives "ff", and a negative hash gives eight digits, "ffffffff" for -1. Two paths with
        // equal hashes get the same id, and the result is null when both id and path are null.
        if (id == null && path != null) {
            return Integer.toHexString(path.hashCode());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BookFormat getFormat() {
        return format;
    }

    public void setFormat(BookFormat format) {
        this.format = format;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getSsid() {
        return ssid;
    }

    public String getDxid() {
        return dxid;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(unzipPath);
        dest.writeString(title);
        // Written as the enum name so the reading side can rebuild it with valueOf; null stays
        // null.
        dest.writeString(format == null ? null : format.name());
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeString(isbn);
        dest.writeString(ssid);
        dest.writeString(dxid);
        dest.writeString(coverPath);
        dest.writeString(coverUrl);
        dest.writeString(downloadUrl);
        dest.writeString(pageUrl);
    }

    /**
     * Android looks up this static field to rebuild CBook objects, for example from an Intent
     * extra.
     */
    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };
}
