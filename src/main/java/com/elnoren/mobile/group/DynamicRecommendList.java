/*
 * Carries a feed row of recommendations as a Parcelable: the row's type and a list of
 * DynamicRecommend items. Both fields have setters, so a row can be built in code. The list is
 * written as a typed list and rebuilt through DynamicRecommend.CREATOR, so no item class names go
 * into the Parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The block of recommendations shown as one feed row; type is the type of its items.
 */
public class DynamicRecommendList implements Parcelable {
    private int type;
    private List<DynamicRecommend> list;

    public DynamicRecommendList() {
    }

    protected DynamicRecommendList(Parcel in) {
        type = in.readInt();
        // Pairs with writeTypedList, which stores no class names, so the element CREATOR must be
        // given here. A null list comes back as null.
        list = in.createTypedArrayList(DynamicRecommend.CREATOR);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DynamicRecommend> getList() {
        return list;
    }

    public void setList(List<DynamicRecommend> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeTypedList(list);
    }

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel in) {
            return new DynamicRecommendList(in);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };
}
