/*
 * Carries a reminder attachment through a Parcel. The Parcel constructor reads happenTime,
 * remindTime, remindContent, remindId, creatTime and remindBean in exactly the order writeToParcel
 * writes them, so a new field must go into both at the same place. happenTime, remindTime and
 * remindContent have setters only; the rest can be read back through getters.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reminder.bean.RemindBean;

/**
 * A reminder sent as an attachment: when it happens and reminds, its text, its local id (0 until
 * stored) and creation time, and while unsaved the reminder itself.
 */
public class AttRemind implements Parcelable {

    private long happenTime;
    private long remindTime;
    private String remindContent;
    private int remindId;
    private long creatTime;
    private RemindBean remindBean;

    public AttRemind() {
    }

    protected AttRemind(Parcel in) {
        happenTime = in.readLong();
        remindTime = in.readLong();
        remindContent = in.readString();
        remindId = in.readInt();
        creatTime = in.readLong();
        // readParcelable needs RemindBean's class loader to find the class; a remindBean written
        // as null comes back as null.
        remindBean = in.readParcelable(RemindBean.class.getClassLoader());
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three longs and the int are written as primitives, so a value never set is written
        // as 0.
        dest.writeLong(happenTime);
        dest.writeLong(remindTime);
        dest.writeString(remindContent);
        dest.writeInt(remindId);
        dest.writeLong(creatTime);
        // Written last with the caller's flags, matching the last read in the Parcel constructor.
        dest.writeParcelable(remindBean, flags);
    }

    /**
     * Lets the Parcelable mechanism rebuild AttRemind objects and arrays from a Parcel.
     */
    public static final Creator<AttRemind> CREATOR = new Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel in) {
            return new AttRemind(in);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };
}
