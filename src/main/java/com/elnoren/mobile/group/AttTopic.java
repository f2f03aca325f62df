/*
 * Carries a group-topic attachment as a Parcelable, including its image list and its owning Group,
 * which is nested as another Parcelable. writeToParcel and the Parcel constructor must list the
 * six fields in the same order. setGroup is the only setter, so the group can be attached after
 * the topic is built.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group topic sent as an attachment: title, content, images, its group and share link.
 */
public class AttTopic implements Parcelable {

    private int id;
    private String title;
    private String content;
    private List<String> images;
    private Group att_group;
    private String shareUrl;

    public AttTopic() {
    }

    /**
     * Read order must match writeToParcel: id, title, content, images, att_group, shareUrl.
     */
    protected AttTopic(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        // createStringArrayList pairs with writeStringList, and a list written as null reads back
        // as null.
        images = in.createStringArrayList();
        // Passes Group's class loader so the nested Group can be rebuilt. readParcelable returns
        // null where null was written.
        att_group = in.readParcelable(Group.class.getClassLoader());
        shareUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public Group getAtt_group() {
        return att_group;
    }

    public void setGroup(Group group) {
        this.att_group = group;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeStringList(images);
        dest.writeParcelable(att_group, flags);
        dest.writeString(shareUrl);
    }

    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel in) {
            return new AttTopic(in);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };
}
