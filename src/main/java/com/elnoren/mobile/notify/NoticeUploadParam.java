/*
 * A mutable holder that collects everything one notice upload needs, filled field by field through
 * setters before the upload code reads it. Receivers come in several shapes: id strings for users,
 * circles, boards and classes; JSONArrays for two further target kinds; and lists of string maps
 * for the "to" and cc entries. The reminder fields match NoticeRemindInfo's in name and type, so
 * settings can move between the two one field at a time. Setters store exactly what they are
 * given, without checks or copies, so null is accepted and later changes to a passed list or array
 * show up here.
 */
package com.elnoren.mobile.notify;

import com.gartetor.common.ImageItem;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * What NoticeUploadTask and CircleNoticeUploadTask post for one notice: sender, receivers, text,
 * images, attachments and the reminder settings. Built by CreateNoticeActivity2.buildUploadParam.
 */
public class NoticeUploadParam {

    /**
     * Every field starts at Java's default: null for objects, 0 for numbers. An upload built
     * without calling a setter sends those defaults.
     */
    private String uid;
    private String puid;
    private String touids;
    private String topuids;
    private String uuid;
    private String tocircles;
    private String tobbsids;
    private String toclazzids;
    /**
     * Unlike the other receiver ids, these two are kept as JSONArray objects. The getter returns
     * the same array, so changing it changes the one this parameter holds.
     */
    private JSONArray tozhuantiids;
    private JSONArray todeptids;
    private String title;
    private String content;
    private String pcode;
    private String circleId;
    /**
     * An int, so "not set" and an explicit 0 look the same.
     */
    private int approveNoticeId;
    private String transfer;
    private String replyFloor;
    /**
     * Reminders come as flag and time pairs per channel. Each int flag is paired with a long time,
     * and both stay 0 until set.
     */
    private int send_msg_sms;
    private int send_msg_email;
    /**
     * The SMS flag and the email flag each have their own time field here, not one shared time.
     */
    private long send_msg_time;
    private long send_email_time;
    private int send_msg_voice;
    private long send_voice_time;
    private int send_msg_app;
    private long send_app_time;
    /**
     * Each "to" entry is a map of string keys to string values. toccList holds the cc entries in
     * the same shape.
     */
    private List<Map<String, String>> mapList;
    private List<Map<String, String>> toccList;
    /**
     * A String here, while NoticeInfo keeps sourceType as an int, so the type code must be
     * converted when moving between them.
     */
    private String source_type;
    private String tag;
    private String moocUrl;
    /**
     * Attachments are held as one ready-made string, while images stay a list of ImageItem
     * objects.
     */
    private String attachments;
    private List<ImageItem> imageItems;
    private String msg_show;
    private String push;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTouids() {
        return touids;
    }

    public void setTouids(String touids) {
        this.touids = touids;
    }

    public String getTopuids() {
        return topuids;
    }

    public void setTopuids(String topuids) {
        this.topuids = topuids;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTocircles() {
        return tocircles;
    }

    public void setTocircles(String tocircles) {
        this.tocircles = tocircles;
    }

    public String getTobbsids() {
        return tobbsids;
    }

    public void setTobbsids(String tobbsids) {
        this.tobbsids = tobbsids;
    }

    public String getToclazzids() {
        return toclazzids;
    }

    public void setToclazzids(String toclazzids) {
        this.toclazzids = toclazzids;
    }

    public JSONArray getTozhuantiids() {
        return tozhuantiids;
    }

    /**
     * The array is stored as given, not copied.
     */
    public void setTozhuantiids(JSONArray tozhuantiids) {
        this.tozhuantiids = tozhuantiids;
    }

    public JSONArray getTodeptids() {
        return todeptids;
    }

    public void setTodeptids(JSONArray todeptids) {
        this.todeptids = todeptids;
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

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getApproveNoticeId() {
        return approveNoticeId;
    }

    /**
     * Any int is accepted, including 0 and negative values.
     */
    public void setApproveNoticeId(int approveNoticeId) {
        this.approveNoticeId = approveNoticeId;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public String getReplyFloor() {
        return replyFloor;
    }

    public void setReplyFloor(String replyFloor) {
        this.replyFloor = replyFloor;
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }

    public List<Map<String, String>> getMapList() {
        return mapList;
    }

    /**
     * The list reference is kept, not copied, so entries the caller adds or removes afterwards
     * change what is uploaded.
     */
    public void setMapList(List<Map<String, String>> mapList) {
        this.mapList = mapList;
    }

    public List<Map<String, String>> getToccList() {
        return toccList;
    }

    public void setToccList(List<Map<String, String>> toccList) {
        this.toccList = toccList;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMoocUrl() {
        return moocUrl;
    }

    public void setMoocUrl(String moocUrl) {
        this.moocUrl = moocUrl;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    /**
     * Returns the held list itself, or null if no list was set.
     */
    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    /**
     * msg_show and push have getters but no setters in this class, so a newly built instance
     * returns null for both.
     */
    public String getMsg_show() {
        return msg_show;
    }

    public String getPush() {
        return push;
    }
}
