/*
 * Carries one recommendation as a Parcelable: the int type and two id strings, then five nested
 * Parcelables, of which type says which one is meaningful. All five are written and read every
 * time, null or not, so the Parcel layout does not depend on type. writeToParcel and the Parcel
 * constructor share the order type, relationId, puid, topic, note, group, subject, person. The
 * class exposes getters only.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recommendation. type picks the part that is set: 1 a topic, 4 a note, 5 a group,
 * 100000001 and 100000006 a subject page, 200000001 a person. relationId is the id of the
 * recommended thing, puid its creator's.
 */
public class DynamicRecommend implements Parcelable {
    private int type;
    private String relationId;
    private String puid;
    private DynamicTopic dynamicTopic;
    private DynamicNote dynamicNote;
    private DynamicGroup dynamicGroup;
    private DynamicSubject dynamicSubject;
    private DynamicPersonInfo dynamicPersonInfo;

    public DynamicRecommend() {
    }

    /**
     * Must follow writeToParcel field by field. Reading a nested object out of turn would make
     * readParcelable misread a class name.
     */
    protected DynamicRecommend(Parcel in) {
        type = in.readInt();
        relationId = in.readString();
        puid = in.readString();
        // Reads each nested object with its own class's loader. readParcelable reads the class
        // name written by writeParcelable and returns null where a null member was written.
        dynamicTopic = in.readParcelable(DynamicTopic.class.getClassLoader());
        dynamicNote = in.readParcelable(DynamicNote.class.getClassLoader());
        dynamicGroup = in.readParcelable(DynamicGroup.class.getClassLoader());
        dynamicSubject = in.readParcelable(DynamicSubject.class.getClassLoader());
        dynamicPersonInfo = in.readParcelable(DynamicPersonInfo.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getPuid() {
        return puid;
    }

    public DynamicTopic getDynamicTopic() {
        return dynamicTopic;
    }

    public DynamicNote getDynamicNote() {
        return dynamicNote;
    }

    public DynamicGroup getDynamicGroup() {
        return dynamicGroup;
    }

    public DynamicSubject getDynamicSubject() {
        return dynamicSubject;
    }

    public DynamicPersonInfo getDynamicPersonInfo() {
        return dynamicPersonInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(relationId);
        dest.writeString(puid);
        dest.writeParcelable(dynamicTopic, flags);
        dest.writeParcelable(dynamicNote, flags);
        dest.writeParcelable(dynamicGroup, flags);
        dest.writeParcelable(dynamicSubject, flags);
        dest.writeParcelable(dynamicPersonInfo, flags);
    }

    /**
     * DynamicRecommendList uses this through createTypedArrayList to rebuild each list item.
     */
    public static final Creator<DynamicRecommend> CREATOR = new Creator<DynamicRecommend>() {
        @Override
        public DynamicRecommend createFromParcel(Parcel in) {
            return new DynamicRecommend(in);
        }

        @Override
        public DynamicRecommend[] newArray(int size) {
            return new DynamicRecommend[size];
        }
    };
}
