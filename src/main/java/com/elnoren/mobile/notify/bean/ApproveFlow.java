/*
 * Makes one approval step Parcelable so it can travel inside a NoticeInfo's approveFlow list. The
 * Parcel constructor reads the approver, state, remark and time in the same order that
 * writeToParcel writes them, and CREATOR joins the two. The fields have getters only, so outside
 * code cannot change a step.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.contacts.ContactPersonInfo;

/**
 * One step of an approval: the approver, the state of the step, the remark and when it was last
 * changed.
 */
public class ApproveFlow implements Parcelable {

    private ContactPersonInfo approveUser;
    private int status;
    private String remark;
    private long updateTime;

    public ApproveFlow() {
    }

    protected ApproveFlow(Parcel in) {
        // writeParcelable stores the approver's class name, so reading needs a class loader able
        // to resolve it. A null approver round-trips as null.
        approveUser = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        status = in.readInt();
        remark = in.readString();
        updateTime = in.readLong();
    }

    public ContactPersonInfo getApproveUser() {
        return approveUser;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so the approver is written under the same conditions as this
        // step.
        dest.writeParcelable(approveUser, flags);
        dest.writeInt(status);
        dest.writeString(remark);
        dest.writeLong(updateTime);
    }

    /**
     * NoticeInfo passes this CREATOR to createTypedArrayList when it rebuilds its approveFlow
     * list.
     */
    public static final Creator<ApproveFlow> CREATOR = new Creator<ApproveFlow>() {
        @Override
        public ApproveFlow createFromParcel(Parcel in) {
            return new ApproveFlow(in);
        }

        @Override
        public ApproveFlow[] newArray(int size) {
            return new ApproveFlow[size];
        }
    };
}
