/*
 * Carries a course-task attachment between Android components as a Parcelable. writeToParcel
 * flattens the five fields, and the Parcel constructor, reached through CREATOR, rebuilds them in
 * the same order. title, content and shareUrl have setters, while atype and alogo have getters
 * only.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course task sent as an attachment: kind (atype), title, content, logo and share link.
 */
public class AttMission implements Parcelable {

    private int atype;
    private String title;
    private String content;
    private String alogo;
    private String shareUrl;

    public AttMission() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: one int, then four strings.
     * Reordering either side would shift every later value into the wrong field.
     */
    protected AttMission(Parcel in) {
        atype = in.readInt();
        title = in.readString();
        content = in.readString();
        alogo = in.readString();
        shareUrl = in.readString();
    }

    public int getAtype() {
        return atype;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAlogo() {
        return alogo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(atype);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(alogo);
        dest.writeString(shareUrl);
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of the asked size filled with nulls.
     */
    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        @Override
        public AttMission createFromParcel(Parcel in) {
            return new AttMission(in);
        }

        @Override
        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };
}
