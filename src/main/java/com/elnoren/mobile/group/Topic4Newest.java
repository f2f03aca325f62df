/*
 * Extends Topic with what the dynamic feed shows around a topic: its circle, creator, images,
 * attachments, prefixes and newest reply. Parcelling is layered: the Parcel constructor and
 * writeToParcel first let Topic and AttTopic handle their own fields, then append this class's
 * fields in one fixed order. Lists are written with writeTypedList and read with
 * createTypedArrayList and each element's CREATOR, and lastReply goes in as a nested Parcelable.
 * flowerData is never written, so a topic rebuilt from a parcel has it null until setFlowerData is
 * called again.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;

import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic as the dynamic feed shows it: the topic plus its circle, creator, images, attachments,
 * content prefixes and newest reply.
 */
public class Topic4Newest extends Topic {
    private int circleId;
    private String circleName;
    private int createrId;
    private String create_puid;
    private String createrName;
    private long update_time;
    private List<TopicImage> content_imgs;
    private int content_imgs_size;
    private ArrayList<Attachment> attachment;
    private List<PrefixItem> prefix;
    private LastReply lastReply;
    /** The creator's flowers, merged in from a separate request; not parcelled. */
    private transient FriendFlowerData flowerData;

    public Topic4Newest() {
    }

    protected Topic4Newest(Parcel in) {
        // super(in) has to come first because writeToParcel writes the parent's fields before
        // these. Reading this class's fields earlier would consume the parent's data.
        super(in);
        circleId = in.readInt();
        circleName = in.readString();
        createrId = in.readInt();
        create_puid = in.readString();
        createrName = in.readString();
        update_time = in.readLong();
        // A list that was null when written with writeTypedList comes back null here, not empty,
        // so callers may still see null content_imgs, attachment or prefix.
        content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
        content_imgs_size = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        // Passing LastReply's class loader lets readParcelable find its CREATOR. A null lastReply
        // is read back as null.
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public int getContent_imgs_size() {
        return content_imgs_size;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public FriendFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields have to be written before this class's, matching the order in which
        // the Parcel constructor reads them after super(in).
        super.writeToParcel(dest, flags);
        dest.writeInt(circleId);
        dest.writeString(circleName);
        dest.writeInt(createrId);
        dest.writeString(create_puid);
        dest.writeString(createrName);
        dest.writeLong(update_time);
        dest.writeTypedList(content_imgs);
        dest.writeInt(content_imgs_size);
        dest.writeTypedList(attachment);
        dest.writeTypedList(prefix);
        dest.writeParcelable(lastReply, flags);
    }

    public static final Creator<Topic4Newest> CREATOR = new Creator<Topic4Newest>() {
        @Override
        public Topic4Newest createFromParcel(Parcel in) {
            return new Topic4Newest(in);
        }

        @Override
        public Topic4Newest[] newArray(int size) {
            return new Topic4Newest[size];
        }
    };
}
