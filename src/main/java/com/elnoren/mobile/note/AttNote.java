/*
 * Carries a note that is sent as an attachment, passed between screens as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, with images as a
 * string list between contentTxt and creatorName. Adding or moving a field means changing both in
 * step. noteBookCid and noteBookName have getters but no setters, so they get values only from a
 * Parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A note sent as an attachment: its id (cid), title, text, images, author, notebook and share link.
 */
public class AttNote implements Parcelable {

    private String cid;
    private String title;
    private String contentTxt;
    /**
     * May be null; writeStringList and createStringArrayList carry a null list through as null.
     */
    private ArrayList<String> images;
    private String creatorName;
    private String noteBookCid;
    private String noteBookName;
    private String shareUrl;
    private String creatorId;
    private String creatorAvatar;
    private long createTime;

    public AttNote() {
    }

    /**
     * Mirrors writeToParcel field by field. createStringArrayList builds a new list, so the
     * receiver does not share the sender's list.
     */
    protected AttNote(Parcel in) {
        cid = in.readString();
        title = in.readString();
        contentTxt = in.readString();
        images = in.createStringArrayList();
        creatorName = in.readString();
        noteBookCid = in.readString();
        noteBookName = in.readString();
        shareUrl = in.readString();
        creatorId = in.readString();
        creatorAvatar = in.readString();
        createTime = in.readLong();
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this note.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Keeps the given list as is, without copying it.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(contentTxt);
        // Written as a length-prefixed list, so any number of image entries fits between
        // contentTxt and creatorName.
        dest.writeStringList(images);
        dest.writeString(creatorName);
        dest.writeString(noteBookCid);
        dest.writeString(noteBookName);
        dest.writeString(shareUrl);
        dest.writeString(creatorId);
        dest.writeString(creatorAvatar);
        // createTime is the one long, written last and read last.
        dest.writeLong(createTime);
    }

    /**
     * Lets getParcelableExtra and similar calls rebuild an AttNote from its Parcel.
     */
    public static final Creator<AttNote> CREATOR = new Creator<AttNote>() {
        @Override
        public AttNote createFromParcel(Parcel in) {
            return new AttNote(in);
        }

        @Override
        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };
}
