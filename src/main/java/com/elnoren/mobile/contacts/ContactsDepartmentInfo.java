/*
 * Holds one department of the organization tree or one user team, linked to its parent by pid and
 * to its unit by fid, and carries it between screens as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so a field added to one must be added
 * at the same position in the other. ContactsDepartmentStore stores the whole object as Gson JSON.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.contacts.bean.CreateDeptData;

/**
 * A department (or a user-made team when custom is 1) of the organization tree.
 */
public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    private String pid;
    private String fid;
    private String name;
    private int usercount;
    private int creatorid;
    private int custom;
    private int level;
    private int type;
    private boolean canDel;
    /**
     * Deptconfig is Serializable rather than Parcelable, so it goes through writeSerializable and
     * readSerializable.
     */
    private CreateDeptData.Deptconfig deptConfig;
    /**
     * The two unread counts are set by callers and are not written by writeToParcel, so a copy
     * rebuilt from a Parcel starts both at 0.
     */
    private int chatUnreadCount;
    private int groupUnreadCount;

    public ContactsDepartmentInfo() {
    }

    protected ContactsDepartmentInfo(Parcel in) {
        id = in.readString();
        pid = in.readString();
        fid = in.readString();
        name = in.readString();
        usercount = in.readInt();
        creatorid = in.readInt();
        custom = in.readInt();
        level = in.readInt();
        type = in.readInt();
        // canDel goes over as a single byte: 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        canDel = in.readByte() != 0;
        deptConfig = (CreateDeptData.Deptconfig) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(fid);
        dest.writeString(name);
        dest.writeInt(usercount);
        dest.writeInt(creatorid);
        dest.writeInt(custom);
        dest.writeInt(level);
        dest.writeInt(type);
        dest.writeByte((byte) (canDel ? 1 : 0));
        dest.writeSerializable(deptConfig);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Android requires this CREATOR to rebuild the object from a Parcel; newArray serves typed
     * arrays and lists, such as readTypedList in SelPersonInfo.
     */
    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public int getCustom() {
        return custom;
    }

    public int getLevel() {
        return level;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public CreateDeptData.Deptconfig getDeptConfig() {
        return deptConfig;
    }

    public int getChatUnreadCount() {
        return chatUnreadCount;
    }

    public void setChatUnreadCount(int chatUnreadCount) {
        this.chatUnreadCount = chatUnreadCount;
    }

    public int getGroupUnreadCount() {
        return groupUnreadCount;
    }

    public void setGroupUnreadCount(int groupUnreadCount) {
        this.groupUnreadCount = groupUnreadCount;
    }
}
