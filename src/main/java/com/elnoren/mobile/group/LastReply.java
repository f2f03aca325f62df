/*
 * Holds the newest reply shown under a feed item and passes it between Android components as a
 * Parcelable. writeToParcel writes id, name, content and time in that order, and the Parcel
 * constructor reads them back in the same order through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newest reply shown under a topic or note in the feed.
 */
public class LastReply implements Parcelable {
    private int replyId;
    private String name;
    private String content;
    private long time;

    public LastReply() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side misreads every later field; for example, name would be read from content's
     * slot.
     */
    protected LastReply(Parcel in) {
        replyId = in.readInt();
        name = in.readString();
        content = in.readString();
        time = in.readLong();
    }

    public int getReplyId() {
        return replyId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(replyId);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeLong(time);
    }

    public static final Creator<LastReply> CREATOR = new Creator<LastReply>() {
        @Override
        public LastReply createFromParcel(Parcel in) {
            return new LastReply(in);
        }

        @Override
        public LastReply[] newArray(int size) {
            return new LastReply[size];
        }
    };
}
