/*
 * Carries a recommended person as a Parcelable of four strings: puid, uid, name and pic, the
 * avatar. The class exposes getters only. writeToParcel and the Parcel constructor keep the order
 * puid, uid, name, pic.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended person, known by puid and uid, with the name and avatar shown on the card.
 */
public class DynamicPersonInfo implements Parcelable {
    private String puid;
    private String uid;
    private String name;
    private String pic;

    public DynamicPersonInfo() {
    }

    /**
     * Reads the strings back in write order. Because puid and uid are both strings, swapping their
     * lines would compile and run but would mix up the two ids.
     */
    protected DynamicPersonInfo(Parcel in) {
        puid = in.readString();
        uid = in.readString();
        name = in.readString();
        pic = in.readString();
    }

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(pic);
    }

    public static final Creator<DynamicPersonInfo> CREATOR = new Creator<DynamicPersonInfo>() {
        @Override
        public DynamicPersonInfo createFromParcel(Parcel in) {
            return new DynamicPersonInfo(in);
        }

        @Override
        public DynamicPersonInfo[] newArray(int size) {
            return new DynamicPersonInfo[size];
        }
    };
}
