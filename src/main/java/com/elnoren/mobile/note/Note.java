/*
 * Holds one note's data (ids, title, content, timestamps, ordering and sync fields, images and
 * attachments) and passes it between Android components as a Parcelable. The attachment list and
 * the temporary attachment each exist in two forms, an object and a JSON string, converted lazily
 * through JsonParser. Each setter clears the other form, so the matching getter rebuilds it on
 * demand. compareTo puts notes with top 1 first, then orders by ascending sort and newest
 * updateTime. The Parcel constructor and writeToParcel must keep the same field order, because
 * values are read back by position.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Note implements Parcelable, Comparable<Note> {

    private String cid;
    private String notebookCid;
    private String title;
    private String content;
    private long createTime;
    private long updateTime;
    private List<NoteImage> imgs;// 当前笔记内容中包含的图片
    private String imgsStr;
    /**
     * compareTo places notes whose top is 1 ahead of the others.
     */
    private int top = 0;
    private int type = 0;
    /**
     * Orders notes that share a top value, lower values first; sortExcludeTop compares it with
     * exact double equality.
     */
    private double sort;
    private String relationId;

    private int version = 0;
    private int editStatus = 0;
    private int picture_uploaded = 1; // 图片是否已上传

    /**
     * 附件列表, attachments 为其 json 格式
     * */
    private ArrayList<Attachment> attachment;
    private String shareUrl;
    /**
     * JSON form of the attachment list. When it is null or empty, getAttachments rebuilds it from
     * the list, and setAttachment, setAttachment0 and setAttachments reset it so the two forms
     * stay in step.
     */
    private String attachments;

    /**
     * 临时存放的附件对象, tempAttachment_str 为其 json 格式
     * */
    private Attachment tempAttachment;
    /**
     * Each temporary-attachment setter keeps only one of the two forms, and the getters derive the
     * other.
     */
    private String tempAttachment_str;

    public Note() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any new field must be added
     * at the same position in both.
     */
    protected Note(Parcel in) {
        cid = in.readString();
        notebookCid = in.readString();
        title = in.readString();
        content = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        imgs = in.createTypedArrayList(NoteImage.CREATOR);
        imgsStr = in.readString();
        top = in.readInt();
        type = in.readInt();
        sort = in.readDouble();
        version = in.readInt();
        editStatus = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        shareUrl = in.readString();
        attachments = in.readString();
        picture_uploaded = in.readInt();
        tempAttachment = in.readParcelable(Attachment.class.getClassLoader());
        tempAttachment_str = in.readString();
        relationId = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Serializes the list only when no JSON is cached, and keeps the result. Later in-place
     * changes to the list returned by getAttachment therefore do not show here until a setter
     * clears the cache.
     */
    public String getAttachments() {
        if (TextUtils.isEmpty(attachments) && attachment != null) {
            attachments = JsonParser.getInstance().toJson(attachment);
        }
        return attachments;
    }

    /**
     * Replacing the JSON drops the parsed list, so the next getAttachment parses the new string.
     */
    public void setAttachments(String attachments) {
        this.attachment = null;
        this.attachments = attachments;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    /**
     * Parses tempAttachment_str only when no object is held, then keeps the parsed object for
     * later calls.
     */
    public com.elnoren.mobile.group.Attachment getTempAttachment() {
        if (this.tempAttachment == null && !TextUtils.isEmpty(this.tempAttachment_str)) {
            Type type = new TypeToken<com.elnoren.mobile.group.Attachment>(){}.getType();
            this.tempAttachment = (com.elnoren.mobile.group.Attachment)JsonParser.getInstance()
                    .fromJson(this.tempAttachment_str,type);
        }
        return this.tempAttachment;
    }

    public void setTempAttachment(com.elnoren.mobile.group.Attachment tempAttachment) {
        this.tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    /**
     * Unlike getAttachments, this re-serializes on every call while an object is held, so the
     * string follows in-place changes to that object.
     */
    public String getTempAttachment_str() {
        if (this.tempAttachment != null) {
            this.tempAttachment_str = JsonParser.getInstance().toJson(this.tempAttachment);
        }
        return this.tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        this.tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    /**
     * Builds a fresh ContentItems over the current content on each call, so the result follows
     * content rather than the imgs field.
     */
    public List<NoteImage> getImgsFromContent(Context context) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(content);
        return contentItems.getNoteImages();
    }

    public List<NoteImage> getAllImgsFromContent(Context context) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(content);
        return contentItems.getAllNoteImages();
    }

    /**
     * Counts the stored imgs list, not images parsed from content; a null list counts as 0.
     */
    public int getImageCount() {
        return imgs == null ? 0 : imgs.size();
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * A zero updateTime falls back to createTime and is stored. For example, createTime 1000 with
     * updateTime 0 returns 1000 and keeps it. sortExcludeTop reads the field directly, so it sees
     * 0 until this getter has run.
     */
    public long getUpdateTime() {
        if (updateTime == 0) {
            updateTime = createTime;
        }
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    // 获取同步状态
    public int getEditStatus() {
        return editStatus;
    }

    // 设置同步状态
    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    /**
     * Parses the JSON only when no list is held; a null or empty JSON leaves the result null.
     */
    public ArrayList<Attachment> getAttachment() {
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
            this.attachment = (ArrayList<Attachment>) JsonParser.getInstance().fromJson(attachments, type);
        }
        return attachment;
    }

    /**
     * 附件笔记的 contentTxt 超过50个字时截断为前48个字
     * */
    public void setAttachment(ArrayList<Attachment> attachment) {
        // Clearing the JSON makes getAttachments re-serialize the new list.
        this.attachments = null;
        this.attachment = attachment;
        if (attachment != null) {
            for(Attachment a : attachment) {
                AttNote attNote = a.getAtt_note();
                if (attNote != null) {
                    String contentTxt = attNote.getContentTxt();
                    // A 60-character contentTxt becomes its first 48 characters, while one of
                    // exactly 50 is left as is. This edits the Attachment objects passed in.
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        attNote.setContentTxt(contentTxt.substring(0, 48));
                    }
                }
            }
        }
    }

    /**
     * Reads the list field directly without parsing the JSON, so it returns null when only
     * attachments is set.
     */
    public Attachment getAttachment0() {
        if (attachment == null || attachment.isEmpty()) {
            return null;
        }
        return attachment.get(0);
    }

    /**
     * Replaces the first entry, or creates the list when it is null: [a, b] becomes [x, b] and an
     * empty list becomes [x]. The JSON cache is then cleared. No contentTxt truncation is applied
     * here, unlike in setAttachment.
     */
    public void setAttachment0(Attachment attachment) {
        if (this.attachment == null) {
            this.attachment = new ArrayList<>();
        }
        if (!this.attachment.isEmpty()) {
            this.attachment.remove(0);
        }
        this.attachment.add(0, attachment);
        this.attachments = null;
    }

    /**
     * 优先级 title -> content -> attachment 创建 title
     */
    public String getNoteTitle(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        // Derives a title from content through ContentItems.createTitle; an empty result falls
        // through to the attachment check.
        if (!TextUtils.isEmpty(content)) {
            ContentItems contentItems = new ContentItems(context);
            contentItems.setContentText(content);
            String title = contentItems.createTitle();
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        // Returns the attachment label as soon as one entry has no red packet, and the red-packet
        // label only when every entry has one. The list field is read directly, not through
        // getAttachment.
        if (attachment != null && !attachment.isEmpty()) {
            for (Attachment att : attachment) {
                if (att.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        return "";
    }


    /**
     * Compares top, editStatus, sort, both ids, title, content, the temporary attachment and the
     * attachment list. Times, version, type, images, shareUrl and relationId do not affect the
     * result. Attachments are compared by their JSON text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;

        if (top != note.top) return false;
        if (editStatus != note.editStatus) return false;
        if (Double.compare(note.sort, sort) != 0) return false;
        if (cid != null ? !cid.equals(note.cid) : note.cid != null) return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid) : note.notebookCid != null)
            return false;
        if (title != null ? !title.equals(note.title) : note.title != null) return false;
        if (content != null ? !content.equals(note.content) : note.content != null) return false;

        // Fills in missing temporary-attachment JSON on both notes before comparing, so a call to
        // equals can set the cached string of either object.
        if (TextUtils.isEmpty(tempAttachment_str) && tempAttachment != null) {
            this.tempAttachment_str = JsonParser.getInstance().toJson(this.tempAttachment);
        }
        if (TextUtils.isEmpty(note.tempAttachment_str) && note.tempAttachment != null) {
            note.tempAttachment_str = JsonParser.getInstance().toJson(note.tempAttachment);
        }
        if (!TextUtils.equals(tempAttachment_str,note.tempAttachment_str)) {
            return false;
        }

        // Two null lists count as equal. A null list against a non-null one, even an empty one,
        // does not.
        if ((attachment == null) && (note.attachment == null)) {
            return true;
        }
        if ((attachment != null) && (note.attachment != null)) {
            String a1 = JsonParser.getInstance().toJson(this.attachment);
            String a2 = JsonParser.getInstance().toJson(note.attachment);
            if (a1.equals(a2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the identifying fields with multiplier 31. sort contributes its 64-bit pattern with
     * the high half XORed into the low half, so 0.0 contributes 0.
     */
    @Override
    public int hashCode() {
        int result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        long temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
        return result;
    }

    /**
     * A note with top 1 against one with top 0 returns -1. When top values match, sortExcludeTop
     * decides.
     */
    @Override
    public int compareTo(Note o) {
        if (top == o.top) {
            return sortExcludeTop(o);
        } else if (top == 1) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Builds a new Note through the setters instead of Object.clone; the imgs list is the same
     * instance as this note's.
     */
    @Override
    public Object clone() {
        Note cloneNote = new Note();
        cloneNote.setCid(getCid());
        cloneNote.setNotebookCid(getNotebookCid());
        cloneNote.setTitle(getTitle());
        cloneNote.setContent(getContent());
        cloneNote.setCreateTime(getCreateTime());
        // getUpdateTime may substitute createTime, so cloning a note whose updateTime is 0 gives
        // the clone createTime there.
        cloneNote.setUpdateTime(getUpdateTime());
        cloneNote.setImgsStr(getImgsStr());
        cloneNote.setVersion(getVersion());
        cloneNote.setEditStatus(getEditStatus());
        cloneNote.setTop(getTop());
        cloneNote.setType(getType());
        cloneNote.setImgs(getImgs());
        // Both the attachment list and its JSON are copied, so the clone keeps the same list.
        cloneNote.setAttachment(getAttachment());
        cloneNote.setSort(getSort());
        // Assigned after setAttachment because that setter clears the JSON.
        cloneNote.attachments = getAttachments();
        cloneNote.setPicture_uploaded(getPicture_uploaded());
        cloneNote.setRelationId(relationId);
        cloneNote.setShareUrl(getShareUrl());
        // Copies the temporary attachment only as JSON; the clone parses it on its first
        // getTempAttachment call.
        cloneNote.setTempAttachment_str(getTempAttachment_str());
        
        return cloneNote;
    }

    /**
     * Lower sort comes first, and on equal sort the larger updateTime comes first. For example,
     * sort 1.0 against 2.0 gives -1, and equal sorts with updateTime 200 against 100 give -1.
     */
    protected int sortExcludeTop(Note o) {
        if (this.sort == o.sort) {
            if (this.updateTime == o.updateTime) {
                return 0;
            }
            return this.updateTime > o.updateTime ? -1 : 1;
        }
        return this.sort > o.sort ? 1 : -1;
    }

    /**
     * Rebuilds a Note through the Parcel constructor, which reads fields in writeToParcel's order.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * imgs and attachment go out as typed lists and tempAttachment via writeParcelable, matching
     * createTypedArrayList and readParcelable on the read side; the order must match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(notebookCid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeTypedList(imgs);
        dest.writeString(imgsStr);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeDouble(sort);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeTypedList(attachment);
        dest.writeString(shareUrl);
        dest.writeString(attachments);
        dest.writeInt(picture_uploaded);
        dest.writeParcelable(this.tempAttachment, flags);
        dest.writeString(this.tempAttachment_str);
        dest.writeString(relationId);
    }
}
