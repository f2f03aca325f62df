/*
 * Image entry that moves between screens as a Parcelable and can also be serialized. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * be added to both at the same position. It holds a local path and thumbnail, a server URL with a
 * fromServer flag, an upload-original flag, a time, a viewer config and the viewer's result.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image picked for a note or notice: a local file, or one already on the server.
 */
public class ImageItem implements Parcelable, Serializable {

    /** What a grid cell holds; SELECT_TYPE_ADD is the "add picture" cell. */
    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE, SELECT_TYPE_ADD
    }

    /**
     * Kept as an int; only the constructors set it.
     */
    private int selectType;
    private String imagePath;
    private String thumbnailPath;
    private String imgUrl;
    private boolean fromServer;
    private boolean uploadOriginal;
    private long tokenTime;
    private PreviewConfig config;
    private PreviewResult result;

    public ImageItem() {
    }

    public ImageItem(int selectType) {
        this.selectType = selectType;
    }

    protected ImageItem(Parcel in) {
        selectType = in.readInt();
        imagePath = in.readString();
        thumbnailPath = in.readString();
        imgUrl = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        fromServer = in.readByte() != 0;
        uploadOriginal = in.readByte() != 0;
        tokenTime = in.readLong();
        // The class loader lets the Parcel rebuild PreviewConfig, which must be Parcelable for
        // writeParcelable. A null config is written and read back as null.
        config = in.readParcelable(PreviewConfig.class.getClassLoader());
        // PreviewResult goes through Java serialization, so it must be Serializable.
        result = (PreviewResult) in.readSerializable();
    }

    /**
     * Parcelable needs this so the platform can rebuild single items and arrays.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectType);
        dest.writeString(imagePath);
        dest.writeString(thumbnailPath);
        dest.writeString(imgUrl);
        dest.writeByte((byte) (fromServer ? 1 : 0));
        dest.writeByte((byte) (uploadOriginal ? 1 : 0));
        dest.writeLong(tokenTime);
        dest.writeParcelable(config, flags);
        dest.writeSerializable(result);
    }

    public int getSelectType() {
        return selectType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Only unparcelling sets this; there is no setter.
     */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    /** When the picture was taken, in ms. */
    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    /** What the user did to this image in the viewer, or null. */
    public PreviewResult getResult() {
        // Like thumbnailPath, only unparcelling sets this.
        return result;
    }
}
