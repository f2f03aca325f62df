/*
 * Wraps a list of CommonLog entries together with four string fields, and carries them between
 * Android components as a Parcelable. The list is written first and the strings follow in a fixed
 * order, which the Parcel constructor reads back the same way. Each entry is serialised through
 * CommonLog's own writeToParcel and rebuilt through CommonLog.CREATOR.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *  文件描述：日志数据最外层
 */
public class CommonLogList implements Parcelable {
    private List<CommonLog> groupList;//分组数据列表
    private String logListMethod;//日志列表
    private String managerMethod;//日志管理
    private String noteSyncMethod;//日志同步
    private String other;//预留

    public List<CommonLog> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<CommonLog> groupList) {
        this.groupList = groupList;
    }

    public String getLogListMethod() {
        return logListMethod;
    }

    public void setLogListMethod(String logListMethod) {
        this.logListMethod = logListMethod;
    }

    public String getManagerMethod() {
        return managerMethod;
    }

    public void setManagerMethod(String managerMethod) {
        this.managerMethod = managerMethod;
    }

    public String getNoteSyncMethod() {
        return noteSyncMethod;
    }

    public void setNoteSyncMethod(String noteSyncMethod) {
        this.noteSyncMethod = noteSyncMethod;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //  序列化数据
        dest.writeTypedList(groupList);
        // The strings follow the typed list, and their order must stay in step with the
        // constructor.
        dest.writeString(logListMethod);
        dest.writeString(managerMethod);
        dest.writeString(noteSyncMethod);
        dest.writeString(other);
    }

    /**
     * The fields are read in exactly the order writeToParcel wrote them. A null groupList is
     * written as a -1 count and comes back as null, not as an empty list.
     */
    protected CommonLogList(Parcel in) {
        //  反序列化数据
        groupList = in.createTypedArrayList(CommonLog.CREATOR);
        logListMethod = in.readString();
        managerMethod = in.readString();
        noteSyncMethod = in.readString();
        other = in.readString();
    }

    /**
     * Lets Parcel and Intent extras recreate the whole wrapper, list included, from a parcel.
     */
    public static final Creator<CommonLogList> CREATOR = new Creator<CommonLogList>() {
        @Override
        public CommonLogList createFromParcel(Parcel in) {
            return new CommonLogList(in);
        }

        @Override
        public CommonLogList[] newArray(int size) {
            return new CommonLogList[size];
        }
    };
}
