/*
 * Models one image of a note and carries it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same eleven fields in the same order, so a new field
 * must go into both at the same position or every later value is read into the wrong field.
 * Identity rests on code alone: equals and hashCode ignore URLs, sizes, paths and flags, so a copy
 * in a different upload state still matches the original in sets and lists. getString turns code
 * into the marker text.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An image in a note's content. The content holds only its marker (getString(), by code); the rest
 * (local file, uploaded URL, thumbnail) is kept by NoteImageDao and comes from the server as JSON.
 */
public class NoteImage implements Parcelable {

    /** The marker of an image in note content: MARK_START + code + MARK_END. */
    public static final String MARK_START = "[img:";
    public static final String MARK_END = "]";

    /**
     * The key that ties this image to its marker in the content and decides equality; a null code
     * still yields a marker, "[img:null]", and hashes to 0.
     */
    private String code;
    private String imgUrl;
    private String litimg;
    private int width;
    private int height;
    private int litWidth;
    private int litHeight;
    private String localPath;
    private boolean uploadOriginal;
    private boolean fromServer;
    /**
     * transient keeps position out of Java serialization and out of Gson's output, which skips
     * transient fields by default, yet writeToParcel still writes it and the Parcel constructor
     * reads it back.
     */
    private transient int position;

    public NoteImage() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; each boolean comes back from one byte,
     * any non-zero byte meaning true.
     */
    protected NoteImage(Parcel in) {
        code = in.readString();
        imgUrl = in.readString();
        litimg = in.readString();
        width = in.readInt();
        height = in.readInt();
        litWidth = in.readInt();
        litHeight = in.readInt();
        localPath = in.readString();
        uploadOriginal = in.readByte() != 0;
        fromServer = in.readByte() != 0;
        position = in.readInt();
    }

    /**
     * The marker that stands for this image in the note content.
     */
    public String getString() {
        // For example, code "a1" gives "[img:a1]".
        return MARK_START + code + MARK_END;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Two images are the same when they have the same code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteImage)) return false;
        // TextUtils.equals counts two null codes as equal, so two images without a code are
        // treated as the same image; instanceof also lets a subclass instance match.
        return TextUtils.equals(code, ((NoteImage) o).code);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal codes give equal hashes, and a null code gives 0.
        return code != null ? code.hashCode() : 0;
    }

    /**
     * The static field the Parcelable mechanism looks up to rebuild NoteImage objects and arrays
     * from a Parcel.
     */
    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel in) {
            return new NoteImage(in);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(imgUrl);
        dest.writeString(litimg);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(litWidth);
        dest.writeInt(litHeight);
        dest.writeString(localPath);
        // Each boolean is written as one byte, 1 or 0, matching the readByte() != 0 checks in the
        // Parcel constructor.
        dest.writeByte((byte) (uploadOriginal ? 1 : 0));
        dest.writeByte((byte) (fromServer ? 1 : 0));
        dest.writeInt(position);
    }
}
