/*
 * Carries a group as a Parcelable of thirteen fields, including two nested Parcelables: the logo
 * image (TopicImage) and the user's rights (GroupAuth). writeToParcel and the Parcel constructor
 * list the fields in one fixed order of strings, a long, ints and nested objects. mem_count,
 * status_join, createrId and createRealName have setters but no getters in this class. isFolder,
 * logo_img, lastUpdateTime and groupAuth have getters but no setters.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group (circle) as the server sends it: id, name, logo, its forum id (bbsid), join settings and
 * the user's rights in it.
 */
public class Group implements Parcelable {

    private String id;
    private String name;
    private String logo;
    private TopicImage logo_img;
    private String bbsid;
    private long lastUpdateTime;
    private int isCheck;
    private int isFolder;
    private int mem_count;
    private int status_join;
    private String createrId;
    private String createRealName;
    private GroupAuth groupAuth;

    public Group() {
    }

    /**
     * Mirrors writeToParcel field by field. lastUpdateTime must use readLong, because reading it
     * as an int would leave part of the value behind and shift every later field.
     */
    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        // Reads nested objects with their own class's loader. A logo_img or groupAuth written as
        // null comes back as null.
        logo_img = in.readParcelable(TopicImage.class.getClassLoader());
        bbsid = in.readString();
        lastUpdateTime = in.readLong();
        isCheck = in.readInt();
        isFolder = in.readInt();
        mem_count = in.readInt();
        status_join = in.readInt();
        createrId = in.readString();
        createRealName = in.readString();
        groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public TopicImage getLogo_img() {
        return logo_img;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeParcelable(logo_img, flags);
        dest.writeString(bbsid);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(isCheck);
        dest.writeInt(isFolder);
        dest.writeInt(mem_count);
        dest.writeInt(status_join);
        dest.writeString(createrId);
        dest.writeString(createRealName);
        dest.writeParcelable(groupAuth, flags);
    }

    /**
     * AttTopic nests a Group and restores it through this CREATOR when it reads att_group.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
