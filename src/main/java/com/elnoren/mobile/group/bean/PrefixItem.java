/*
 * Parcelable prefix data for a topic, with its folder details parcelled as a nested object.
 * Neither field has a setter, so values come from the parcel constructor or from reflection-based
 * parsing; prefixFolder may be null, notably when prefixType is not 1.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A prefix shown before a topic's content. Type 1 is a folder prefix: prefixFolder names the
 * circle folder the topic lives in.
 */
public class PrefixItem implements Parcelable {

    private int prefixType;
    private PrefixFolder prefixFolder;

    public PrefixItem() {
    }

    /**
     * Read order must match writeToParcel: the type int first, then the folder. A null folder
     * written with writeParcelable reads back as null.
     */
    protected PrefixItem(Parcel in) {
        prefixType = in.readInt();
        prefixFolder = in.readParcelable(PrefixFolder.class.getClassLoader());
    }

    public int getPrefixType() {
        return prefixType;
    }

    public PrefixFolder getPrefixFolder() {
        return prefixFolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prefixType);
        dest.writeParcelable(prefixFolder, flags);
    }

    public static final Creator<PrefixItem> CREATOR = new Creator<PrefixItem>() {
        @Override
        public PrefixItem createFromParcel(Parcel in) {
            return new PrefixItem(in);
        }

        @Override
        public PrefixItem[] newArray(int size) {
            return new PrefixItem[size];
        }
    };

    /**
     * The folder of a type 1 prefix: its circle, id and name.
     */
    public static class PrefixFolder implements Parcelable {
        public String circleId;
        /**
         * folderId is a long and goes through writeLong and readLong. The fields are written and
         * read as string, long, string in the same order, so reordering one side alone garbles the
         * rest.
         */
        public long folderId;
        public String folderName;

        public PrefixFolder() {
        }

        protected PrefixFolder(Parcel in) {
            circleId = in.readString();
            folderId = in.readLong();
            folderName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(circleId);
            dest.writeLong(folderId);
            dest.writeString(folderName);
        }

        public static final Creator<PrefixFolder> CREATOR = new Creator<PrefixFolder>() {
            @Override
            public PrefixFolder createFromParcel(Parcel in) {
                return new PrefixFolder(in);
            }

            @Override
            public PrefixFolder[] newArray(int size) {
                return new PrefixFolder[size];
            }
        };
    }
}
