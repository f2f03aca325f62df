package com.elnoren.mobile.pref;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deep copies of parcelable objects, made by writing the object to a Parcel and reading it back.
 */
public class ObjectCopier {

    public static Object deepCopy(Parcelable object) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(object, 0);
            parcel.setDataPosition(0);
            // The object's own class loader is used so the class can be found when the copy is
            // read back.
            return parcel.readParcelable(object.getClass().getClassLoader());
        } finally {
            // The parcel goes back to the pool even when writing or reading throws.
            parcel.recycle();
        }
    }
}
