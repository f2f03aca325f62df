/*
 * Holds one class activity as the task list returns it and passes it between components as a
 * Parcelable. The parcel constructor and writeToParcel handle thirteen fields in one fixed order:
 * ints with readInt/writeInt, planId as a long, and the rest as strings. If the order or a type
 * differs between the two, every later field is read wrong. planId is the only field with a
 * setter; the others are set only from a parcel.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One activity (task) of a class as the task list returns it: status 0 not started, 1 in
 * progress, 2 ended; planId is the task group it belongs to.
 */
public class ClassTask implements Parcelable {

    /**
     * When built without a parcel, the fields keep their defaults of 0 and null.
     */
    private int aid;
    private int activeType;
    private int activityTranMode;
    private String extraInfo;
    private int ifReview;
    private String logo;
    /**
     * A long, so it is written with writeLong and read with readLong; reading it as an int would
     * shift every field after it.
     */
    private long planId;
    private String qrCodeTransfer;
    private String startends;
    private int status;
    private String title;
    private String tjTitle;
    private String typeTitle;

    public ClassTask() {
    }

    protected ClassTask(Parcel in) {
        aid = in.readInt();
        activeType = in.readInt();
        activityTranMode = in.readInt();
        extraInfo = in.readString();
        ifReview = in.readInt();
        logo = in.readString();
        // The seventh value in the parcel, after logo; it must match the position of writeLong
        // below.
        planId = in.readLong();
        qrCodeTransfer = in.readString();
        startends = in.readString();
        status = in.readInt();
        title = in.readString();
        tjTitle = in.readString();
        typeTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(aid);
        dest.writeInt(activeType);
        dest.writeInt(activityTranMode);
        dest.writeString(extraInfo);
        dest.writeInt(ifReview);
        dest.writeString(logo);
        // The same position as readLong in the parcel constructor; the two sequences must stay in
        // step.
        dest.writeLong(planId);
        dest.writeString(qrCodeTransfer);
        dest.writeString(startends);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(tjTitle);
        dest.writeString(typeTitle);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable machinery looks up this field by name to rebuild tasks from a parcel.
     */
    public static final Creator<ClassTask> CREATOR = new Creator<ClassTask>() {
        @Override
        public ClassTask createFromParcel(Parcel in) {
            return new ClassTask(in);
        }

        @Override
        public ClassTask[] newArray(int size) {
            return new ClassTask[size];
        }
    };

    public int getAid() {
        return aid;
    }

    public int getActiveType() {
        return activeType;
    }

    public int getActivityTranMode() {
        return activityTranMode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getIfReview() {
        return ifReview;
    }

    public String getLogo() {
        return logo;
    }

    public long getPlanId() {
        return planId;
    }

    /**
     * The only setter, so planId is the one field that can change after the task is built.
     */
    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getQrCodeTransfer() {
        return qrCodeTransfer;
    }

    public String getStartends() {
        return startends;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public String getTypeTitle() {
        return typeTitle;
    }
}
