/*
 * Camera-screen result, parcelled back to the caller. It holds both a photo list and a video Uri;
 * optMode tells which one applies, and the other may be null.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the camera screen returns: optMode 1 for photos (imageUris), otherwise a recorded video
 * (videoUri).
 */
public class JCameraResult implements Parcelable {

    private int optMode;
    private List<Uri> imageUris;
    private Uri videoUri;

    public JCameraResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        this.optMode = optMode;
        this.imageUris = imageUris;
        this.videoUri = videoUri;
    }

    protected JCameraResult(Parcel in) {
        optMode = in.readInt();
        // Mirrors writeTypedList in writeToParcel. A null list written there is read back as null,
        // not as an empty list, so callers must check for null.
        imageUris = in.createTypedArrayList(Uri.CREATOR);
        videoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public int getOptMode() {
        return optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optMode);
        dest.writeTypedList(imageUris);
        dest.writeParcelable(videoUri, flags);
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
