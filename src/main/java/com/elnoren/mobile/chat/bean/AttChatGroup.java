/*
 * Carries a chat group as a Parcelable: group id, name, avatar list and invite code are written in
 * writeToParcel and read back in the same order by the Parcel constructor. The invite code has a
 * setter but no getter here, yet it still travels with the parcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A chat group sent as an attachment or picked as a receiver: its id, name, member avatars and
 * invite code.
 */
public class AttChatGroup implements Parcelable {

    private String groupId;
    private String groupName;
    private ArrayList<String> listPic;
    private String inviteCode;

    public AttChatGroup() {
    }

    protected AttChatGroup(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        // Rebuilds the avatar list as a new ArrayList, or null when null was written.
        listPic = in.createStringArrayList();
        inviteCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeStringList(listPic);
        dest.writeString(inviteCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds groups, and arrays of them, through this public static creator.
     */
    public static final Creator<AttChatGroup> CREATOR = new Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel in) {
            return new AttChatGroup(in);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };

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

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getListPic() {
        return listPic;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
