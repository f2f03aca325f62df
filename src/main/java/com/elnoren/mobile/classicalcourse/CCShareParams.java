/*
 * Parcelable holder of the four share strings, rebuilt from a parcel; CCParams carries it and
 * CCShareDialog reads its title, content and url.
 */
package com.elnoren.mobile.classicalcourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What sharing a CC course sends: title, text, link and picture.
 */
public class CCShareParams implements Parcelable {

    private String title;
    private String content;
    private String url;
    private String imgUrl;

    public CCShareParams() {
    }

    /**
     * Field order here must match writeToParcel; a mismatch silently swaps values such as title
     * and url.
     */
    protected CCShareParams(Parcel in) {
        title = in.readString();
        content = in.readString();
        url = in.readString();
        imgUrl = in.readString();
    }

    public static final Creator<CCShareParams> CREATOR = new Creator<CCShareParams>() {
        @Override
        public CCShareParams createFromParcel(Parcel in) {
            return new CCShareParams(in);
        }

        @Override
        public CCShareParams[] newArray(int size) {
            return new CCShareParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // imgUrl is written last, so it is read last; a new field goes in the same position in
        // both methods.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imgUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
