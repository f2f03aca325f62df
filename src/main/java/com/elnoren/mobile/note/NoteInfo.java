/*
 * Extends Note with the feed data the server sends about a shared note: creator, notebook name,
 * open state, counts and last reply. Parcelling puts Note's part first: the Parcel constructor
 * calls super(in) and writeToParcel calls super.writeToParcel before handling the twelve feed
 * values and lastReply, so both orders must stay mirrored. A NoteInfo rebuilt from a Parcel
 * therefore has null userAuth and flowerData and a false praiseing. convertFromNote lifts a local
 * Note into this type so it can go wherever a NoteInfo is expected.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

/**
 * A note as the dynamic feed shows it: the note plus its creator, notebook, open state and the
 * praise, reply and read counts. openedState: 0 private, 1 friends, 2 chosen people, 3 public.
 */
public class NoteInfo extends Note {

    private String createrId;
    private String createrPuid;
    private String createrName;
    private String createrPic;
    private String schoolname;
    private String notebookName;
    private int openedState;
    private int praise_count;
    private int reply_count;
    private int readPersonCount;
    /**
     * A praise flag kept as an int, written with writeInt and read with readInt like the counts.
     */
    private int isPraise;
    private int imgs_size;
    private LastReply lastReply;
    /** What the user may do with the note and its replies; not parcelled. */
    private UserAuth userAuth;
    /** True while a praise request of this note runs; not sent anywhere. */
    private transient boolean praiseing;
    /** The creator's flowers, merged in from a separate request; not parcelled. */
    private transient FriendFlowerData flowerData;

    public NoteInfo() {
    }

    /**
     * super(in) must run first because Note wrote its fields before these; the reads then follow
     * writeToParcel one for one.
     */
    protected NoteInfo(Parcel in) {
        super(in);
        createrId = in.readString();
        createrPuid = in.readString();
        createrName = in.readString();
        createrPic = in.readString();
        schoolname = in.readString();
        notebookName = in.readString();
        openedState = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        readPersonCount = in.readInt();
        isPraise = in.readInt();
        imgs_size = in.readInt();
        // readParcelable needs LastReply's class loader to find the class; a lastReply written as
        // null comes back as null.
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    /**
     * A NoteInfo holding the fields of a local note; the feed fields stay unset.
     */
    public static NoteInfo convertFromNote(Note note) {
        // Only Note's fields are copied, so the result has no creator, zero counts and openedState
        // 0, which the class comment maps to private; isPraise is 0 as well.
        NoteInfo info = new NoteInfo();
        info.setCid(note.getCid());
        info.setNotebookCid(note.getNotebookCid());
        info.setTitle(note.getTitle());
        info.setContent(note.getContent());
        info.setCreateTime(note.getCreateTime());
        info.setUpdateTime(note.getUpdateTime());
        info.setImgs(note.getImgs());
        info.setImgsStr(note.getImgsStr());
        info.setTop(note.getTop());
        info.setType(note.getType());
        info.setSort(note.getSort());
        info.setRelationId(note.getRelationId());
        info.setVersion(note.getVersion());
        info.setEditStatus(note.getEditStatus());
        info.setPicture_uploaded(note.getPicture_uploaded());
        info.setShareUrl(note.getShareUrl());
        info.setAttachments(note.getAttachments());
        // After this copy the NoteInfo can be passed to code written for feed notes, but anything
        // showing creator or counts sees empty values.
        info.setTempAttachment_str(note.getTempAttachment_str());
        return info;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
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

    public int getImgs_size() {
        return imgs_size;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public FriendFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    /**
     * Returns NoteInfo rather than Note, so a NoteInfo put into a Parcel comes back with its feed
     * fields.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Note's fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(createrId);
        dest.writeString(createrPuid);
        dest.writeString(createrName);
        dest.writeString(createrPic);
        dest.writeString(schoolname);
        dest.writeString(notebookName);
        dest.writeInt(openedState);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(readPersonCount);
        dest.writeInt(isPraise);
        dest.writeInt(imgs_size);
        // Written last with the same flags, and read last by readParcelable in the Parcel
        // constructor.
        dest.writeParcelable(lastReply, flags);
    }
}
