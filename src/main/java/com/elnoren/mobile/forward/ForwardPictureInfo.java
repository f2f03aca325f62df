/*
 * Holds one picture to forward as two strings and moves them through a Parcel; the Parcel
 * constructor reads them back in the order writeToParcel writes them, localPath then imgUrl, and
 * CREATOR builds instances through that constructor.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture to forward: a local file, or a remote image by URL.
 */
public class ForwardPictureInfo implements Parcelable {

    private String localPath;
    private String imgUrl;

    public ForwardPictureInfo() {
    }

    protected ForwardPictureInfo(Parcel in) {
        // This order must match writeToParcel, or the URL lands in localPath and the path in
        // imgUrl. Either string may be null, and a null that is written comes back as null.
        localPath = in.readString();
        imgUrl = in.readString();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
    }

    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel in) {
            return new ForwardPictureInfo(in);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
        }
    };
}
