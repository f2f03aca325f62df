/*
 * Describes the item a forward screen sends: an int kind in sourceType plus one field for each
 * kind of payload. The whole object crosses a Parcel. The Parcel constructor reads the eleven
 * fields in the exact order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor. Fields left unset are written as null and come back as null. A notice has no field
 * of its own, because setNoticeInfo turns it into chatAttachment.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.user.UserInfo;

import java.util.List;

/**
 * What is being forwarded: sourceType says which kind, and the matching field holds it.
 */
public class SourceData implements Parcelable {

    /**
     * Nothing in this class checks this value against which payload field is filled, so a mismatch
     * passes through parceling unchanged.
     */
    private int sourceType;
    private Attachment chatAttachment;
    private List<ForwardPictureInfo> pictureInfoList;
    private List<ForwardVideoInfo> videoInfoList;
    private CloudDiskFile1 cloudDiskFile;
    /**
     * This is parceled with writeSerializable, not as a Parcelable, and it is cast back to
     * UserInfo on read.
     */
    private UserInfo user;
    private AttChatGroup attChatGroup;
    private AttWebPage attWebPage;
    private UserForwordInfo userForwordInfo;
    private Topic topic;
    private NoteInfo noteInfo;

    public SourceData() {
    }

    protected SourceData(Parcel in) {
        sourceType = in.readInt();
        // Each Parcelable payload is read with the class loader of its declared type so the Parcel
        // can find the concrete class; readParcelable gives null where null was written.
        chatAttachment = in.readParcelable(Attachment.class.getClassLoader());
        pictureInfoList = in.createTypedArrayList(ForwardPictureInfo.CREATOR);
        videoInfoList = in.createTypedArrayList(ForwardVideoInfo.CREATOR);
        cloudDiskFile = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        // The cast matches the value that writeSerializable(user) wrote; a null that was written
        // comes back as null.
        user = (UserInfo) in.readSerializable();
        attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        attWebPage = in.readParcelable(AttWebPage.class.getClassLoader());
        userForwordInfo = in.readParcelable(UserForwordInfo.class.getClassLoader());
        topic = in.readParcelable(Topic.class.getClassLoader());
        noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    /** A notice goes as its notice attachment. */
    public void setNoticeInfo(NoticeInfo notice) {
        // This replaces any attachment set earlier, because a notice and a chat attachment share
        // this one field.
        this.chatAttachment = ForwardHelper.createAttachment(notice);
    }

    public AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }

    public UserForwordInfo getUserForwordInfo() {
        return userForwordInfo;
    }

    public void setUserForwordInfo(UserForwordInfo userForwordInfo) {
        this.userForwordInfo = userForwordInfo;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        // This write order is the contract with the Parcel constructor. A field added, removed or
        // moved here must change at the same place there, or each later read takes the wrong data.
        dest.writeParcelable(chatAttachment, flags);
        // writeTypedList writes a marker for a null list, so createTypedArrayList gives back null
        // rather than an empty list.
        dest.writeTypedList(pictureInfoList);
        dest.writeTypedList(videoInfoList);
        dest.writeParcelable(cloudDiskFile, flags);
        dest.writeSerializable(user);
        dest.writeParcelable(attChatGroup, flags);
        dest.writeParcelable(attWebPage, flags);
        dest.writeParcelable(userForwordInfo, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(noteInfo, flags);
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
            return new SourceData(in);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
