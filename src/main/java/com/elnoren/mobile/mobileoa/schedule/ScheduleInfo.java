/*
 * Carries one to-do between ScheduleDao, the schedule screens and the reminder path, and across
 * intents as a Parcelable (ScheduleDetailActivity's "cardInfo", the alert's "scheduleInfo"). The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them. Any
 * added field must go in at the same position in both.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A schedule item (a row of ScheduleTable): title and content, when it happens and reminds, done
 * and read state, priority, label, list position, where it came from (typefrom) and the account it
 * belongs to.
 */
public class ScheduleInfo implements Parcelable {

    /**
     * Stays 0 until stored: ScheduleDetailActivity inserts when it is 0 and updates otherwise. The
     * same id is the reminder notification's number.
     */
    private int id;
    private String title;
    private String content;
    /**
     * The attachment JSON that a to-do was started around (ScheduleDetailActivity's "attContent"),
     * kept apart from the user-edited content.
     */
    private String attContent;
    private long creattime;
    /**
     * A happentime of 0 means the to-do has no time; ScheduleSorter moves such items to the end of
     * the "by time" order.
     */
    private long happentime;
    private long remindTime;
    private int remindState;
    /**
     * 1 means done: the reminder receiver then shows nothing, and the alert's done button sets it.
     */
    private int donestate;
    /**
     * Set to 1 through ScheduleDao as soon as the reminder alert opens.
     */
    private int readstate;
    private int priority;
    private String priorityname;
    private int lableId;
    private String lable;
    private int orderposition;
    /**
     * Where the to-do came from. With 1 (made from an attachment), the detail screen opens the
     * to-do list after saving.
     */
    private int typefrom;
    private int flag;
    private String account;

    public ScheduleInfo() {
    }

    /**
     * Reads are in writeToParcel's order and types (int, three strings, three longs, ...). A
     * mismatch would shift every later field into the wrong one.
     */
    protected ScheduleInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        attContent = in.readString();
        creattime = in.readLong();
        happentime = in.readLong();
        remindTime = in.readLong();
        remindState = in.readInt();
        donestate = in.readInt();
        readstate = in.readInt();
        priority = in.readInt();
        priorityname = in.readString();
        lableId = in.readInt();
        lable = in.readString();
        orderposition = in.readInt();
        typefrom = in.readInt();
        flag = in.readInt();
        account = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getAttContent() {
        return attContent;
    }

    public void setAttContent(String attContent) {
        this.attContent = attContent;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public long getHappentime() {
        return happentime;
    }

    public void setHappentime(long happentime) {
        this.happentime = happentime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public int getReadstate() {
        return readstate;
    }

    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPriorityname() {
        return priorityname;
    }

    public void setPriorityname(String priorityname) {
        this.priorityname = priorityname;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public int getTypefrom() {
        return typefrom;
    }

    public void setTypefrom(int typefrom) {
        this.typefrom = typefrom;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * This order is the layout the Parcel constructor reads. Null strings pass through writeString
     * and readString as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(attContent);
        dest.writeLong(creattime);
        dest.writeLong(happentime);
        dest.writeLong(remindTime);
        dest.writeInt(remindState);
        dest.writeInt(donestate);
        dest.writeInt(readstate);
        dest.writeInt(priority);
        dest.writeString(priorityname);
        dest.writeInt(lableId);
        dest.writeString(lable);
        dest.writeInt(orderposition);
        dest.writeInt(typefrom);
        dest.writeInt(flag);
        dest.writeString(account);
    }

    /**
     * Lets getParcelableExtra rebuild a ScheduleInfo, as the detail and alert screens do.
     */
    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel in) {
            return new ScheduleInfo(in);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
