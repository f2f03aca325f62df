/*
 * Holds a web page card's fields and carries them through a Parcel. It writes four strings and
 * then one int, and reads them back in the same order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Web page attachment: a card with title, summary (content), logo and link. showContent 1 shows the
 * summary on the card.
 */
public class AttWebPage implements Parcelable {

    private String title;
    private String content;
    private String logo;
    private String url;
    private int showContent;

    public AttWebPage() {
    }

    /**
     * The read order (title, content, logo, url, showContent) must stay equal to the write order
     * in writeToParcel.
     */
    protected AttWebPage(Parcel in) {
        title = in.readString();
        content = in.readString();
        logo = in.readString();
        url = in.readString();
        // showContent is read with readInt, matching writeInt. Any other type here would misread
        // the stream.
        showContent = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShowContent(int showContent) {
        this.showContent = showContent;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(logo);
        dest.writeString(url);
        dest.writeInt(showContent);
    }

    /**
     * Parcel and Intent extras use this to rebuild instances. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<AttWebPage> CREATOR = new Creator<AttWebPage>() {
        @Override
        public AttWebPage createFromParcel(Parcel in) {
            return new AttWebPage(in);
        }

        @Override
        public AttWebPage[] newArray(int size) {
            return new AttWebPage[size];
        }
    };
}
