/*
 * Models one reply to a notice or topic, including its images, attachments, like state, pin flag
 * and sub-replies, and passes it between components as a Parcelable. writeToParcel and the Parcel
 * constructor walk the eighteen fields in the same order. Image and attachment lists use their
 * element CREATORs, while second_data and replyTo reuse this class's own CREATOR and class loader.
 * A reply therefore parcels its whole tree of sub-replies, and the reply it answers, recursively,
 * each nested reply carrying its full field set.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A reply to a notice or topic: text, images and attachments, likes, the pin flag, its sub-replies
 * (second_data) and, for a sub-reply, whom it answers.
 */
public class TopicReply implements Parcelable {

    private int id;
    private String content;
    private long create_time;
    private int creater_id;
    private int createrPuid;
    private String creater_name;
    private ArrayList<TopicImage> img_data;
    private ArrayList<Attachment> attachment;
    private String atTo;
    private String updateText;
    private int isPraise;
    private int praiseCount;
    private int top;
    /**
     * Sub-replies, each itself a TopicReply, so they are parcelled recursively with this class's
     * CREATOR.
     */
    private ArrayList<TopicReply> second_data;
    /**
     * The reply this one answers, when set. It is parcelled as a nested TopicReply, so a chain of
     * replyTo links is written in full.
     */
    private TopicReply replyTo;
    private int replyToUid;
    private int replyToPuid;
    private String replyToName;

    public TopicReply() {
    }

    /**
     * Each read has to line up with the write at the same position in writeToParcel. Ints and
     * longs have different widths, so reading create_time as an int, for example, would misread
     * every field after it.
     */
    protected TopicReply(Parcel in) {
        id = in.readInt();
        content = in.readString();
        create_time = in.readLong();
        creater_id = in.readInt();
        createrPuid = in.readInt();
        creater_name = in.readString();
        // createTypedArrayList returns null for a list that was null when written, so img_data and
        // attachment, like second_data, may be null after unparcelling.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        atTo = in.readString();
        updateText = in.readString();
        isPraise = in.readInt();
        praiseCount = in.readInt();
        top = in.readInt();
        // Each sub-reply is rebuilt by this same constructor through CREATOR, so its own
        // sub-replies and replyTo are read before the fields of the outer reply that follow.
        second_data = in.createTypedArrayList(TopicReply.CREATOR);
        // This class's loader lets readParcelable resolve TopicReply for the nested answered
        // reply. A null replyTo is read back as null.
        replyTo = in.readParcelable(TopicReply.class.getClassLoader());
        replyToUid = in.readInt();
        replyToPuid = in.readInt();
        replyToName = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public ArrayList<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(ArrayList<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getAtTo() {
        return atTo;
    }

    public void setAtTo(String atTo) {
        this.atTo = atTo;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public ArrayList<TopicReply> getSecond_data() {
        return second_data;
    }

    public void setSecond_data(ArrayList<TopicReply> second_data) {
        this.second_data = second_data;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

    public int getReplyToPuid() {
        return replyToPuid;
    }

    public void setReplyToPuid(int replyToPuid) {
        this.replyToPuid = replyToPuid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeInt(creater_id);
        dest.writeInt(createrPuid);
        dest.writeString(creater_name);
        // writeTypedList writes a length and then each element's writeToParcel in turn. A null
        // list is recorded as null rather than empty.
        dest.writeTypedList(img_data);
        dest.writeTypedList(attachment);
        dest.writeString(atTo);
        dest.writeString(updateText);
        dest.writeInt(isPraise);
        dest.writeInt(praiseCount);
        dest.writeInt(top);
        // The sub-replies' full fields are written here, before replyTo, in the same order the
        // constructor reads them.
        dest.writeTypedList(second_data);
        // The same flags are passed down, so the nested reply is written with this reply's write
        // flags.
        dest.writeParcelable(replyTo, flags);
        dest.writeInt(replyToUid);
        dest.writeInt(replyToPuid);
        dest.writeString(replyToName);
    }

    public static final Creator<TopicReply> CREATOR = new Creator<TopicReply>() {
        @Override
        public TopicReply createFromParcel(Parcel in) {
            return new TopicReply(in);
        }

        @Override
        public TopicReply[] newArray(int size) {
            return new TopicReply[size];
        }
    };
}
