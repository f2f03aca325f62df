/*
 * Holds one feed item and moves it between screens as a Parcelable. Four ints and createId are
 * followed by four nested Parcelables (note, topic, circle and data), and type says which of them
 * a reader should use. writeToParcel and the Parcel constructor keep the same nine-field order,
 * and each nested object is read with its own class's loader. Setters exist for type, isActivity,
 * note and topic, so these can be changed after the item arrives.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;

/**
 * One feed item as the server sends it. type 1 carries a topic and its circle, 2 a note, 3 and 4
 * a web resource (data). isRecom is 1 for a recommended item, isActivity 1 for an item pinned to
 * the top of the feed; createId is the creator's uid.
 */
public class DynamicDataInfo implements Parcelable {
    private int type;
    private int isRecom;
    private int recommend;
    private int isActivity;
    private String createId;
    private NoteInfo note;
    private Topic4Newest topic;
    private Group4Newest circle;
    private DynamicSubject data;

    public DynamicDataInfo() {
    }

    /**
     * Read order must match writeToParcel: four ints, one string, then note, topic, circle and
     * data. A mismatch garbles every field after it.
     */
    protected DynamicDataInfo(Parcel in) {
        type = in.readInt();
        isRecom = in.readInt();
        recommend = in.readInt();
        isActivity = in.readInt();
        createId = in.readString();
        note = in.readParcelable(NoteInfo.class.getClassLoader());
        topic = in.readParcelable(Topic4Newest.class.getClassLoader());
        circle = in.readParcelable(Group4Newest.class.getClassLoader());
        data = in.readParcelable(DynamicSubject.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    public String getCreateId() {
        return createId;
    }

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public void setTopic(Topic4Newest topic) {
        this.topic = topic;
    }

    public Group4Newest getCircle() {
        return circle;
    }

    public DynamicSubject getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(isRecom);
        dest.writeInt(recommend);
        dest.writeInt(isActivity);
        dest.writeString(createId);
        // writeParcelable records each object's class name before its fields. Members that are
        // null are written as null and restored as null.
        dest.writeParcelable(note, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(data, flags);
    }

    /**
     * Rebuilds items through the Parcel constructor, for example when they are taken out of a
     * Bundle.
     */
    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel in) {
            return new DynamicDataInfo(in);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };
}
