/*
 * Parcelable wrapper around a payload with a code and message. writeToParcel stores the payload's
 * class name ahead of the payload so the constructor can load that class and read the payload with
 * its class loader. The read order must match the write order exactly: name, payload, code,
 * message.
 */
package com.elnoren.network;

import android.os.Parcel;
import android.os.Parcelable;

public class DataModel<T extends Parcelable> implements Parcelable {
    private T data;
    private int code;
    private String message;

    protected DataModel(Parcel in) {
        String type = in.readString();
        try {
            // A null name means null was written as the payload, so reading uses a null loader.
            data = in.readParcelable(type == null ? null : Class.forName(type).getClassLoader());
        } catch (ClassNotFoundException ignore) {
        }
        code = in.readInt();
        message = in.readString();
    }

    public static final Creator<DataModel> CREATOR = new Creator<DataModel>() {
        @Override
        public DataModel createFromParcel(Parcel in) {
            return new DataModel(in);
        }

        @Override
        public DataModel[] newArray(int size) {
            return new DataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data == null ? null : data.getClass().getName());
        dest.writeParcelable(data, flags);
        dest.writeInt(code);
        dest.writeString(message);
    }
}
