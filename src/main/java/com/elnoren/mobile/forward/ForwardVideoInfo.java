/*
 * Holds one video to forward as three strings and moves them through a Parcel for the forward
 * screen. The class declares setters only. The Parcel constructor and writeToParcel share one
 * field order, localPath, imgUrl, thumbnailUrl, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to forward: its local file, its URL and the URL of its cover picture.
 */
public class ForwardVideoInfo implements Parcelable {

    private String localPath;
    private String imgUrl;
    private String thumbnailUrl;

    public ForwardVideoInfo() {
    }

    protected ForwardVideoInfo(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly. A new field needs a read and
        // a write at the same position in both methods, or every later string shifts into the
        // wrong field.
        localPath = in.readString();
        imgUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeString(thumbnailUrl);
    }

    public static final Creator<ForwardVideoInfo> CREATOR = new Creator<ForwardVideoInfo>() {
        @Override
        public ForwardVideoInfo createFromParcel(Parcel in) {
            return new ForwardVideoInfo(in);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };
}
