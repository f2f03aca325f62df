/*
 * Holds one notebook's data: its id and parent id, name, description, timestamps, ordering,
 * nesting level and sharing settings kept as comma-separated id strings. It passes between Android
 * components as a Parcelable, and the Parcel constructor reads fields in the order writeToParcel
 * writes them. compareTo orders notebooks the same way notes are ordered: top 1 first, then
 * ascending sort and newest updateTime. isChangedOpenedState checks the sharing-related fields of
 * two notebooks, apart from equals and hashCode.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class NoteBook implements Parcelable, Comparable<NoteBook> {

    private String cid;
    private String pcid;
    private String name;
    private String introduce;
    public final static String SHARE_TO_FRIEND = "共享";
    public final static String SHARE_TO_PUBLIC = "公开笔记";
    public final static String MY_WORKS_CID = "MY_WORKS_CID";
    public final static String MY_RESUME_CID = "MY_RESUME_CID";

    private long createTime;
    private long updateTime;
    private int numCount;
    private int version;
    private int editStatus = 0;
    private int openedState = 0;
    /**
     * compareTo places notebooks whose top is 1 ahead of the others.
     */
    private int top = 0;
    /**
     * Orders notebooks that share a top value, lower values first, using exact double comparison.
     */
    private double sort;
    /**
     * Starts at 1 unless set or read from a Parcel.
     */
    private int level = 1;
    private int subNoteBookCount;
    private String friendsGroupIds; // 共享好友分组id, 以逗号分隔
    /**
     * circleGroupIds, usersGroupId and deptIds are checked by equals, hashCode and
     * isChangedOpenedState along with friendsGroupIds.
     */
    private String circleGroupIds;
    private String groupInfos;
    private String createrPuid;
    private int deleted;
    private String usersGroupId;
    private String deptIds;

    /**
     * A new notebook shows its icon by default.
     */
    public NoteBook() {
        showIcon = true;
    }

    /**
     * showIcon is set true first and then overwritten by the byte read in sequence; every read
     * must follow writeToParcel's order.
     */
    protected NoteBook(Parcel in) {
        showIcon = true;
        cid = in.readString();
        pcid = in.readString();
        name = in.readString();
        introduce = in.readString();
        numCount = in.readInt();
        version = in.readInt();
        editStatus = in.readInt();
        openedState = in.readInt();
        top = in.readInt();
        sort = in.readDouble();
        level = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        friendsGroupIds = in.readString();
        circleGroupIds = in.readString();
        groupInfos = in.readString();
        showIcon = in.readByte() != 0;
        createrPuid = in.readString();
        deleted = in.readInt();
        usersGroupId = in.readString();
        deptIds = in.readString();
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    // 获取同步状态
    public int getEditStatus() {
        return editStatus;
    }

    // 设置同步状态
    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public int getSubNoteBookCount() {
        return subNoteBookCount;
    }

    public void setSubNoteBookCount(int subNoteBookCount) {
        this.subNoteBookCount = subNoteBookCount;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(String groupInfos) {
        this.groupInfos = groupInfos;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    public void setUsersGroupId(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    public String getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(String deptIds) {
        this.deptIds = deptIds;
    }

    /**
     * Splits on commas and drops empty entries, so the trailing comma written by
     * setListFriendsGroupId produces no blank id. For example, "a,b," gives [a, b] and ",a" gives
     * [a]. When StringUtils2.isEmpty reports the string empty, a new empty list is returned.
     */
    public List<String> getListFriendsGroupId() {
        List<String> ids = new ArrayList<>();
        if (StringUtils2.isEmpty(friendsGroupIds)) {
            return ids;
        }
        String[] array = friendsGroupIds.split(",");
        for (String id : array) {
            if (!StringUtils2.isEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Writes each id followed by a comma, so [a, b] becomes "a,b,". A null or empty list stores an
     * empty string rather than null.
     */
    public void setListFriendsGroupId(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            friendsGroupIds = "";
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(id);
            sb.append(",");
        }
        friendsGroupIds = sb.toString();
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        this.friendsGroupIds = friendsGroupIds;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Set in both constructors and written to the Parcel as one byte, 1 for true, but left out of
     * equals and hashCode.
     */
    private boolean showIcon; // 是否显示图标

    /**
     * Equality covers openedState, top, sort, level, both ids, name, introduce and the four
     * sharing id strings. Times, counts, version, editStatus, groupInfos, showIcon, createrPuid
     * and deleted are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteBook noteBook = (NoteBook) o;

        if (openedState != noteBook.openedState) return false;
        if (top != noteBook.top) return false;
        if (Double.compare(noteBook.sort, sort) != 0) return false;
        if (level != noteBook.level) return false;
        if (cid != null ? !cid.equals(noteBook.cid) : noteBook.cid != null) return false;
        if (pcid != null ? !pcid.equals(noteBook.pcid) : noteBook.pcid != null) return false;
        if (name != null ? !name.equals(noteBook.name) : noteBook.name != null) return false;
        if (introduce != null ? !introduce.equals(noteBook.introduce) : noteBook.introduce != null)
            return false;
        if (friendsGroupIds != null ? !friendsGroupIds.equals(noteBook.friendsGroupIds) : noteBook.friendsGroupIds != null)
            return false;
        if (usersGroupId != null ? !usersGroupId.equals(noteBook.usersGroupId) : noteBook.usersGroupId != null)
            return false;
        if (deptIds != null ? !deptIds.equals(noteBook.deptIds) : noteBook.deptIds != null)
            return false;
        return circleGroupIds != null ? circleGroupIds.equals(noteBook.circleGroupIds) : noteBook.circleGroupIds == null;
    }

    /**
     * Combines the same fields equals checks with multiplier 31, sort folded from its 64-bit
     * pattern, so equal notebooks give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (pcid != null ? pcid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (introduce != null ? introduce.hashCode() : 0);
        result = 31 * result + openedState;
        result = 31 * result + top;
        long temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + level;
        result = 31 * result + (friendsGroupIds != null ? friendsGroupIds.hashCode() : 0);
        result = 31 * result + (circleGroupIds != null ? circleGroupIds.hashCode() : 0);
        result = 31 * result + (usersGroupId != null ? usersGroupId.hashCode() : 0);
        result = 31 * result + (deptIds != null ? deptIds.hashCode() : 0);
        return result;
    }

    /**
     * A null argument returns false. Otherwise it returns true as soon as openedState, any sharing
     * id string or introduce differs, with the strings compared through StringUtils2.isEqual.
     */
    public boolean isChangedOpenedState(NoteBook s) {
        if (s == null) return false;
        if (openedState != s.getOpenedState()) return true;
        if (!StringUtils2.isEqual(friendsGroupIds, s.friendsGroupIds)
                || !StringUtils2.isEqual(usersGroupId, s.usersGroupId)
                || !StringUtils2.isEqual(circleGroupIds, s.circleGroupIds)
                || !StringUtils2.isEqual(deptIds, s.deptIds)
                || !StringUtils2.isEqual(this.introduce, s.getIntroduce())) return true;
        return false;
    }

    /**
     * A notebook with top 1 against one with top 0 returns -1; matching top values go to
     * sortExcludeTop.
     */
    @Override
    public int compareTo(NoteBook o) {
        if(top == o.top){
            return sortExcludeTop(o);
        }else if(top == 1){
            return -1;
        }else{
            return 1;
        }
    }

    /**
     * Lower sort first, then larger updateTime first. Sorts 3.0 and 5.0 give -1, and equal sorts
     * with updateTime 50 against 80 give 1. The field is read directly.
     */
    protected int sortExcludeTop(NoteBook o) {
        if(this.sort == o.sort){
            if(this.updateTime == o.updateTime){
                return 0;
            }
            return this.updateTime > o.updateTime ? -1 : 1;
        }
        return this.sort > o.sort ? 1 : -1;
    }

    /**
     * Rebuilds a NoteBook through the Parcel constructor.
     */
    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor; showIcon is written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(pcid);
        dest.writeString(name);
        dest.writeString(introduce);
        dest.writeInt(numCount);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeInt(openedState);
        dest.writeInt(top);
        dest.writeDouble(sort);
        dest.writeInt(level);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(friendsGroupIds);
        dest.writeString(circleGroupIds);
        dest.writeString(groupInfos);
        dest.writeByte((byte) (showIcon ? 1 : 0));
        dest.writeString(createrPuid);
        dest.writeInt(deleted);
        dest.writeString(usersGroupId);
        dest.writeString(deptIds);
    }
}
