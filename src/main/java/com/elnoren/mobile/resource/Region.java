/*
 * Carries a region's name, app URL and toolbar type between Android components as a Parcelable.
 * Fields are written and read back in the same fixed order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app region (entry) sent as an attachment: name, app URL and the toolbar it opens with.
 */
public class Region implements Parcelable {

    private String name;
    private String appUrl;
    private int toolbarType;

    public Region() {
    }

    /**
     * Must read string, string, int in the order writeToParcel writes them, or the values land in
     * the wrong fields.
     */
    protected Region(Parcel in) {
        name = in.readString();
        appUrl = in.readString();
        toolbarType = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(appUrl);
        dest.writeInt(toolbarType);
    }

    /**
     * Android uses this to rebuild Region objects and arrays from a parcel.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
