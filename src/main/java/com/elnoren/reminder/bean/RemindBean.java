/*
 * Carries a reminder between screens as a Parcelable. The Parcel constructor reads the five fields
 * in exactly the order writeToParcel writes them, and CREATOR is how Android rebuilds the bean
 * from an Intent extra.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder: its text, when the event happens and when to remind, its local id and creation time.
 */
public class RemindBean implements Parcelable {

    public long happenTime;
    public String remindContent;
    /**
     * 0 until ReminderHelper.addReminds stores the row; then it is the row id, the alarm's request
     * code and the notification id.
     */
    private int id;
    private long creatTime;
    private long remindTime;

    public RemindBean() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel; any difference shifts
     * every later field.
     */
    protected RemindBean(Parcel in) {
        happenTime = in.readLong();
        remindContent = in.readString();
        id = in.readInt();
        creatTime = in.readLong();
        remindTime = in.readLong();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(happenTime);
        dest.writeString(remindContent);
        dest.writeInt(id);
        dest.writeLong(creatTime);
        dest.writeLong(remindTime);
    }

    /**
     * Android finds this static field by name when unparcelling, e.g. for the "reminder" extra.
     */
    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel in) {
            return new RemindBean(in);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
