/*
 * Carries one picture of a topic or notice across Android components as a Parcelable. Besides the
 * image URL, it holds a thumbnail URL with its size and the viewer's PreviewConfig. writeToParcel
 * writes the four plain fields and then config as a nested Parcelable, and the Parcel constructor
 * reads them back in that order. Topic4Newest and TopicReply rebuild lists of it through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.PreviewConfig;

/**
 * An image of a topic or notice: the original (imgUrl), its thumbnail (litimg) with the thumbnail
 * size, and the viewer settings.
 */
public class TopicImage implements Parcelable {

    private String imgUrl;
    private String litimg;
    private int litWidth;
    private int litHeight;
    private PreviewConfig config;

    public TopicImage() {
    }

    protected TopicImage(Parcel in) {
        imgUrl = in.readString();
        litimg = in.readString();
        litWidth = in.readInt();
        litHeight = in.readInt();
        // PreviewConfig's class loader lets readParcelable find the nested object's CREATOR. A
        // config that was null when written reads back as null.
        config = in.readParcelable(PreviewConfig.class.getClassLoader());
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

    public int getLitWidth() {
        return litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(litimg);
        dest.writeInt(litWidth);
        dest.writeInt(litHeight);
        // Written last because the Parcel constructor reads config after the two thumbnail sizes.
        dest.writeParcelable(config, flags);
    }

    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel in) {
            return new TopicImage(in);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
