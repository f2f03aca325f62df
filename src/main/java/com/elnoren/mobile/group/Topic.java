package com.elnoren.mobile.group;

import android.os.Parcel;

/**
 * A group topic in the feed. Its forwardable part (id, title, content, images, group, share URL)
 * is the AttTopic it extends, so a Topic goes into an Attachment as it is. The feed adds its
 * praise, reply and read counts.
 */
public class Topic extends AttTopic {
    private int praise_count;
    private int reply_count;
    private int readPersonCount;
    private int isPraise;

    public Topic() {
    }

    protected Topic(Parcel in) {
        // The parent's fields come first, then these four ints. writeToParcel keeps the same order
        // by calling super first, and any new field must be added at the same point in both.
        super(in);
        praise_count = in.readInt();
        reply_count = in.readInt();
        readPersonCount = in.readInt();
        isPraise = in.readInt();
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(readPersonCount);
        dest.writeInt(isPraise);
    }

    /**
     * Topic's own CREATOR, so unparcelling through it yields a Topic with its four counts read
     * back.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
