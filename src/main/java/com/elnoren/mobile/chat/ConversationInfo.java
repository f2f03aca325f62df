/*
 * Carries a picked conversation as a Parcelable: the id, title and avatar list are written in
 * writeToParcel and read back in that order by the Parcel constructor.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat conversation as the conversation picker returns it ("selectedItems"): its id, title
 * and the avatars shown for it.
 */
public class ConversationInfo implements Parcelable {

    private String id;
    private String title;
    private List<String> listPic;

    public ConversationInfo() {
    }

    protected ConversationInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        // Gives a new ArrayList, or null when a null list was written.
        listPic = in.createStringArrayList();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        // Writes a snapshot of the avatar list, copied into an ArrayList; a null list stays null
        // and is written as such.
        dest.writeStringList(listPic == null ? null : new ArrayList<>(listPic));
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel in) {
            return new ConversationInfo(in);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
}
