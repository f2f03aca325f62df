/*
 * Carries six int viewer options between components, either as a Parcelable or as a Serializable.
 * Parcel writing and reading go field by field in one fixed order, so the Parcel constructor and
 * writeToParcel must name the same six fields in the same sequence.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * How the image viewer shows an image: 1 turns an option on, 0 off.
 */
public class PreviewConfig implements Parcelable, Serializable {
    private int edit;
    private int replace;
    private int showOpt;
    private int showReview;
    private int justShowOriginImg;
    private int getOriginSize;

    public PreviewConfig() {
    }

    /**
     * Reads the ints back in the order writeToParcel wrote them. A field added to only one side,
     * or in a different place, would make each later field take its neighbour's value.
     */
    protected PreviewConfig(Parcel in) {
        edit = in.readInt();
        replace = in.readInt();
        showOpt = in.readInt();
        showReview = in.readInt();
        justShowOriginImg = in.readInt();
        getOriginSize = in.readInt();
    }

    /**
     * Android finds the rebuilder of a Parcelable through a static field with exactly this name,
     * so renaming it breaks unparcelling.
     */
    public static final Creator<PreviewConfig> CREATOR = new Creator<PreviewConfig>() {
        @Override
        public PreviewConfig createFromParcel(Parcel in) {
            return new PreviewConfig(in);
        }

        @Override
        public PreviewConfig[] newArray(int size) {
            return new PreviewConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(edit);
        dest.writeInt(replace);
        dest.writeInt(showOpt);
        dest.writeInt(showReview);
        dest.writeInt(justShowOriginImg);
        dest.writeInt(getOriginSize);
    }

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public int getReplace() {
        return replace;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public int getShowOpt() {
        return showOpt;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }

    public int getShowReview() {
        return showReview;
    }

    public int getJustShowOriginImg() {
        return justShowOriginImg;
    }

    public int getGetOriginSize() {
        return getOriginSize;
    }
}
