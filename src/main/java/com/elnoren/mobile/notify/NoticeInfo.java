/*
 * Holds one notice record and makes it Parcelable so it can be passed between components. The
 * Parcel constructor rebuilds an instance by reading every field in exactly the order and type
 * that writeToParcel writes them, and CREATOR connects the two for the framework. Nested lists of
 * receivers, likes, images, attachments and approval steps are handed to their own classes'
 * writeToParcel and CREATOR. Replies are NoticeInfo objects themselves, so parcelling is
 * recursive. Only some fields have setters, and the rest can be read but not changed from outside.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice, letter or approval as the server sends it, with its receivers, likes, replies (each
 * reply is itself a NoticeInfo) and, for approvals, the approval notice and its flow.
 * sourceType tells the kind (notices, letters, approvals from 4000).
 */
public class NoticeInfo implements Parcelable {

    /**
     * There is no setter; in this class, id is assigned only by the Parcel constructor.
     */
    private int id;
    private String title;
    private String content;
    private int sourceType;
    private int createrPuid;
    private String createrName;
    private long insertTime;
    private String logo;
    private String tag;
    private int status;
    private int top;
    private int isread;
    private int isProcess;
    private int send_sign;
    private int count_all;
    private int count_read;
    private String names;
    private String toNameStr;
    private String toccName;
    private ArrayList<NoticePersonnelInfo> receiverArray;
    private ArrayList<NoticePersonnelInfo> tocc;
    private int isPraise;
    private int praise_count;
    /**
     * Declared as a List, but after a Parcel round trip it always comes back as an ArrayList,
     * whatever implementation was set.
     */
    private List<PraiseUser> praise_users;
    private int reply_count;
    /**
     * Each reply is parcelled through this same class, so a reply's own replies are written and
     * read too, as deep as the data goes.
     */
    private ArrayList<NoticeInfo> reply;
    private int proposer;
    private int approveStatus;
    /**
     * Written with writeParcelable, which records the class name, unlike the typed lists that
     * record only the elements. A null value is written as a null marker and read back as null.
     */
    private NoticeInfo approveNotice;
    private ArrayList<ApproveFlow> approveFlow;
    private ArrayList<TopicImage> imgs;
    /**
     * list_attachment and attachment are separate lists, each parcelled on its own.
     * getList_attachment returns the first and setAttachment replaces the second.
     */
    private ArrayList<Attachment> list_attachment;
    private ArrayList<Attachment> attachment;

    public NoticeInfo() {
    }

    /**
     * This constructor must mirror writeToParcel field by field. A field added, dropped or moved
     * on only one side makes every later read take the wrong bytes.
     */
    protected NoticeInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        sourceType = in.readInt();
        createrPuid = in.readInt();
        createrName = in.readString();
        insertTime = in.readLong();
        logo = in.readString();
        tag = in.readString();
        status = in.readInt();
        top = in.readInt();
        isread = in.readInt();
        isProcess = in.readInt();
        send_sign = in.readInt();
        count_all = in.readInt();
        count_read = in.readInt();
        names = in.readString();
        toNameStr = in.readString();
        toccName = in.readString();
        // createTypedArrayList returns null when a null list was written and an empty list for an
        // empty one, so a null list and an empty list stay distinct.
        receiverArray = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        tocc = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        isPraise = in.readInt();
        praise_count = in.readInt();
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        reply_count = in.readInt();
        reply = in.createTypedArrayList(NoticeInfo.CREATOR);
        proposer = in.readInt();
        approveStatus = in.readInt();
        // readParcelable needs a class loader to resolve the class name stored in the stream, so
        // the loader that loaded NoticeInfo is passed.
        approveNotice = in.readParcelable(NoticeInfo.class.getClassLoader());
        approveFlow = in.createTypedArrayList(ApproveFlow.CREATOR);
        imgs = in.createTypedArrayList(TopicImage.CREATOR);
        list_attachment = in.createTypedArrayList(Attachment.CREATOR);
        attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public int getCount_all() {
        return count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public String getNames() {
        return names;
    }

    public String getToNameStr() {
        return toNameStr;
    }

    public String getToccName() {
        return toccName;
    }

    public ArrayList<NoticePersonnelInfo> getReceiverArray() {
        return receiverArray;
    }

    public ArrayList<NoticePersonnelInfo> getTocc() {
        return tocc;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public int getProposer() {
        return proposer;
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public NoticeInfo getApproveNotice() {
        return approveNotice;
    }

    public ArrayList<ApproveFlow> getApproveFlow() {
        return approveFlow;
    }

    public ArrayList<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<Attachment> getList_attachment() {
        return list_attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(sourceType);
        dest.writeInt(createrPuid);
        dest.writeString(createrName);
        dest.writeLong(insertTime);
        dest.writeString(logo);
        dest.writeString(tag);
        dest.writeInt(status);
        dest.writeInt(top);
        dest.writeInt(isread);
        dest.writeInt(isProcess);
        dest.writeInt(send_sign);
        dest.writeInt(count_all);
        dest.writeInt(count_read);
        dest.writeString(names);
        dest.writeString(toNameStr);
        dest.writeString(toccName);
        // writeTypedList writes the size and then each element without its class name, so the
        // reader must supply the matching CREATOR, as the constructor does.
        dest.writeTypedList(receiverArray);
        dest.writeTypedList(tocc);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeTypedList(praise_users);
        dest.writeInt(reply_count);
        dest.writeTypedList(reply);
        dest.writeInt(proposer);
        dest.writeInt(approveStatus);
        // The incoming flags are passed on so the nested notice is written under the same
        // conditions as this one.
        dest.writeParcelable(approveNotice, flags);
        dest.writeTypedList(approveFlow);
        dest.writeTypedList(imgs);
        dest.writeTypedList(list_attachment);
        dest.writeTypedList(attachment);
    }

    /**
     * Android finds this public static field by name to rebuild instances. The constructor also
     * uses it for the reply list and for approveNotice.
     */
    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            // The array comes back with every slot null, for the framework to fill.
            return new NoticeInfo[size];
        }
    };
}
