/*
 * Holds a group as its id, its name, a list of logo strings and a share link, and moves them
 * through a Parcel. The Parcel constructor reads the four values in the order writeToParcel writes
 * them, and CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group sent as an attachment: id, name, member logos and share link.
 */
public class AttGroupInfo implements Parcelable {

    private String groupId;
    private String groupName;
    private List<String> groupLogo;
    private String shareUrl;

    public AttGroupInfo() {
    }

    protected AttGroupInfo(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        // The logo list is written with writeStringList and read with createStringArrayList, so a
        // null list comes back null and an empty list comes back empty; callers of getGroupLogo
        // must allow for null.
        groupLogo = in.createStringArrayList();
        shareUrl = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(List<String> groupLogo) {
        // This stores the list reference as given, so later changes to the caller's list show up
        // here until the object is parceled.
        this.groupLogo = groupLogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeStringList(groupLogo);
        dest.writeString(shareUrl);
    }

    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel in) {
            return new AttGroupInfo(in);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };
}
