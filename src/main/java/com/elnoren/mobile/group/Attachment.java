/*
 * Holds one shared item of any of many kinds as a single Parcelable value: an integer
 * attachmentType plus a set of nullable payload fields, of which only the one matching the type is
 * read. Items arrive as JSON. getAttachmentFromJson builds an object by handing each present
 * sub-object to Gson, and getAttachmentsFromJson does the same for a whole array. Once built,
 * getId derives a key string per kind and getTypeLabel picks a display label. compareTo uses
 * per-kind keys to decide whether two attachments point at the same item. getTypeStr labels raw
 * JSON without building an object, and writeToParcel with the Parcel constructor carry every field
 * across parcels in one fixed order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.AppContextHolder;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.widget.AttCourseCeyan;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.meeting.AttMeeting;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.mobile.wifi.AttWifiCard;

import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content equality is not expressed through equals or hashCode, which stay those of Object. It is
 * expressed through compareTo. The Parcelable support lets the whole object, with every payload,
 * be written into and read back from an Android Parcel.
 */
public class Attachment implements Parcelable {
    /**
     * Values of attachmentType, as read from the "attachmentType" JSON key and written into
     * parcels. They are sparse and not declared in numeric order: 12 to 14, 32 and 35 have no
     * constant, and TYPE_RSS (5) sits above TYPE_NEWSPAPER (4). A value with no constant,
     * including the 0 that a missing key produces, falls to the fallback of every switch here and
     * to the final else of getId.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_SUBJECT = 3;
    public static final int TYPE_RSS = 5;
    public static final int TYPE_NEWSPAPER = 4;
    public static final int TYPE_PERIODICAL = 6;
    public static final int TYPE_GROUP = 7;
    public static final int TYPE_NOTICE = 8;
    public static final int TYPE_CHAT = 9;
    public static final int TYPE_NOTE_FOLDER = 10;
    public static final int TYPE_RESOURCE_FOLDER = 11;
    public static final int TYPE_CHAT_COURSE = 15;
    public static final int TYPE_REGION = 16;
    public static final int TYPE_COURSE = 17;
    public static final int TYPE_CLOUD_FILE = 18;
    public static final int TYPE_RED_PACKET = 19;
    public static final int TYPE_PERSONAL_INFO = 20;
    public static final int TYPE_COURSE_INFO = 21;//课程信息
    public static final int TYPE_STUDY_ROOM = 22;//收藏_自习室
    public static final int TYPE_CHAT_GROUP = 23;
    public static final int TYPE_APP_DOWNLOAD = 24;
    public static final int TYPE_WEB = 25;
    public static final int TYPE_VOICE = 26;
    public static final int TYPE_REMIND = 27;
    /**
     * Only TYPE_VIDEO has branches in getId, getTypeLabel, getTypeStr and compareTo. A
     * TYPE_VIDEO_OLD attachment therefore gets the empty id, the fallback labels and the id-based
     * default comparison.
     */
    public static final int TYPE_VIDEO_OLD = 28;//旧版的视频
    public static final int TYPE_VIDEO = 29;
    public static final int TYPE_MISSION = 30;
    public static final int TYPE_LINKER = 31;
    public static final int TYPE_MAP_LOCATION = 33;
    public static final int TYPE_COURSE_CEYAN = 34;
    public static final int TYPE_BUILDSUBJECT_FOLDER = 37;//创作专题文件夹
    public static final int TYPE_MEETING = 36;     //视频会议
    public static final int TYPE_CLOUD_FOLDER = 38;  //云盘文件夹
    public static final int TYPE_BOOK = 39;//图书
    public static final int TYPE_COURSE_CLONE = 40; //课程克隆
    public static final int TYPE_MICRO_COURSE = 41; //微课
    /**
     * This is the only type that a setter assigns by itself: setAtt_chat_message switches
     * attachmentType to this value. No branch of getId, getTypeLabel, getTypeStr or compareTo
     * names it, so such an attachment reaches their fallbacks.
     */
    public static final int TYPE_CHAT_MESSAGE = 42;   //分享聊天消息
    public static final int TYPE_WIFI_CARD = 43;   //wifi打卡
    public static final int TYPE_CLASS_QRCODE_INFO = 44;   //班级二维码信息
    public static final int TYPE_SCHEDULE = 45;

    /**
     * Selects which payload field is meaningful. Apart from setAtt_chat_message, the setters leave
     * it untouched, so code that fills a payload by hand must set this separately. The payload
     * fields may be non-null in any combination; only this value decides which one getId,
     * getTypeLabel and compareTo read.
     */
    private int attachmentType;

    /**
     * Payload fields, each filled from the JSON key of the same name. Some kinds share a field:
     * TYPE_SUBJECT, TYPE_NEWSPAPER and TYPE_PERIODICAL all read att_subject. All are nullable, and
     * they are written to and read from parcels in exactly the order declared here.
     */
    private AttSubject att_subject;
    private AttTopic att_topic;
    private AttNote att_note;
    private AttChatCourse att_chat_course;
    private NoticeInfo att_notice;
    private NoteBook att_notebook;
    private AttResource att_resource;
    private Region att_region;
    private AttCourse att_course;
    private AttCloudDiskFile att_clouddisk;
    private AttGroupInfo att_group;
    private AttRedPacket att_red_packet;
    private UserForwordInfo att_user;
    private Att_CourseInfo att_lesson;
    private AttChatGroup att_chat_group; //群聊实体类
    private AttStudyRoom att_bookroom; //收藏_自习室
    private AppDownLoadObj att_appdownload; //分享软件
    private AttWebPage att_web;
    private AttVoice att_voice;  //语音
    private AttRemind att_remind;
    private AttVideo att_video;//视频
    private AttMission att_mission; //活动
    private AttLinker att_linker;//外链接
    private AttMapLocation att_map_location;//地理位置
    private AttCourseCeyan att_course_ceyan;//课程测验
    private AttBuildSubjectFolder att_createSpecialResFile;//创作专题文件夹
    private AttMeeting att_meeting;  //视频会议
    private CloudDiskFile1 att_cloudFolder;  //分享云盘文件夹
    private AttBook att_book;//图书
    private AttCourseCloneInfo att_course_clone;//课程克隆
    private MicroCourse att_micro_course;//微课
    private AttChatMessage att_chat_message;//分享聊天消息
    private AttWifiCard att_ClockIn; //wifi打卡
    private AttClassQRCodeInfo att_class_qrcode_info;
    private ScheduleInfo att_schedule;

    public AttBook getAtt_book() {
        return att_book;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public MicroCourse getAtt_micro_course() {
        return att_micro_course;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    /**
     * Besides storing the payload, this forces attachmentType to TYPE_CHAT_MESSAGE, overriding any
     * type set before. In the JSON parser it runs after the type key has been read, so a parsed
     * object carrying att_chat_message ends up typed TYPE_CHAT_MESSAGE whatever its attachmentType
     * key said.
     */
    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
        this.attachmentType = TYPE_CHAT_MESSAGE;
    }

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public ScheduleInfo getAtt_schedule() {
        return att_schedule;
    }

    public void setAtt_schedule(ScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    public void setAtt_ClockIn(AttWifiCard att_ClockIn) {
        this.att_ClockIn = att_ClockIn;
    }

    /**
     * Leaves every payload null and attachmentType at 0, which matches no TYPE_ constant.
     * getAttachmentFromJson starts from this state and fills in what the JSON provides.
     */
    public Attachment() {

    }

    /**
     * Parses a JSON array and converts each element with the JSONObject overload of
     * getAttachmentFromJson, keeping the array order. Parse failures do not propagate: malformed
     * text yields an empty list, and a list object is always returned.
     */
    public static ArrayList<Attachment> getAttachmentsFromJson(String jsonStr) {
        long st = System.currentTimeMillis();
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // getJSONObject throws when an element is not an object. The catch then ends the
                // loop, so the list keeps only the attachments converted before that element.
                // Example: an array of object, object, the number 5, object gives two attachments.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Attachment attachment = getAttachmentFromJson(jsonObject);
                // The JSONObject overload returns null only if creating the Attachment itself
                // throws. Any object element that gets that far adds one entry, possibly only
                // partly filled.
                if (attachment != null) {
                    list.add(attachment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the elapsed wall-clock milliseconds for the whole array under the tag "Attachment".
        // It also runs after a parse failure, since it sits outside the try.
        Log.d("Attachment", "解析全部附件时间：" + (System.currentTimeMillis() - st));
        return list;
    }

    /**
     * String entry point. Malformed JSON is caught and null is returned. The JSONObject overload,
     * by contrast, returns an object even when parts of it fail.
     */
    public static Attachment getAttachmentFromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return getAttachmentFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an Attachment from one JSON object. The type comes from "attachmentType", and each
     * known payload key is checked independently, so one object may fill several payload fields;
     * keys not listed are ignored. Any exception, including one from Gson for a payload whose
     * shape does not fit its class, stops parsing at that key. The object is still returned with
     * the type and every payload parsed before it.
     */
    public static Attachment getAttachmentFromJson(JSONObject jsonObject) {
        long st = System.currentTimeMillis();
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            // optInt yields 0 when the key is absent or cannot be read as a number, leaving a type
            // that matches no constant.
            attachment.setAttachmentType(jsonObject.optInt("attachmentType"));
            // One Gson instance from JsonParser serves every payload below. Each sub-object is
            // re-serialised with toString and then deserialised into its typed class.
            Gson gson = JsonParser.getGson();
            JSONObject object;
            // optJSONObject returns null when the key is missing or holds something other than an
            // object, such as a string or JSON null. In that case the payload field simply stays
            // null.
            if ((object = jsonObject.optJSONObject("att_subject")) != null) {
                attachment.setAtt_subject(gson.fromJson(object.toString(),
                        AttSubject.class));
            }
            if ((object = jsonObject.optJSONObject("att_topic")) != null) {
                attachment.setAtt_topic(gson.fromJson(object.toString(),
                        AttTopic.class));
            }
            if ((object = jsonObject.optJSONObject("att_note")) != null) {
                attachment
                        .setAtt_note(gson.fromJson(object.toString(), AttNote.class));
            }
            if ((object = jsonObject.optJSONObject("att_chat_course")) != null) {
                attachment.setAtt_chat_course(gson.fromJson(
                        object.toString(), AttChatCourse.class));
            }
            if ((object = jsonObject.optJSONObject("att_notice")) != null) {
                attachment.setAtt_notice(gson.fromJson(object.toString(),
                        NoticeInfo.class));
            }
            if ((object = jsonObject.optJSONObject("att_notebook")) != null) {
                attachment.setAtt_notebook(gson.fromJson(object.toString(),
                        NoteBook.class));
            }
            if ((object = jsonObject.optJSONObject("att_resource")) != null) {
                attachment.setAtt_resource(gson.fromJson(object.toString(),
                        AttResource.class));
            }
            if ((object = jsonObject.optJSONObject("att_region")) != null) {
                attachment
                        .setAtt_region(gson.fromJson(object.toString(), Region.class));
            }
            if ((object = jsonObject.optJSONObject("att_course")) != null) {
                attachment.setAtt_course(gson.fromJson(object.toString(),
                        AttCourse.class));
            }
            if ((object = jsonObject.optJSONObject("att_clouddisk")) != null) {
                attachment.setAtt_clouddisk(gson.fromJson(object.toString(),
                        AttCloudDiskFile.class));
            }
            if ((object = jsonObject.optJSONObject("att_group")) != null) {
                attachment.setAtt_group(gson.fromJson(object.toString(),
                        AttGroupInfo.class));
            }
            if ((object = jsonObject.optJSONObject("att_red_packet")) != null) {
                attachment.setAtt_red_packet(gson.fromJson(
                        object.toString(), AttRedPacket.class));
            }
            if ((object = jsonObject.optJSONObject("att_user")) != null) {
                attachment.setAtt_user(gson.fromJson(object.toString(),
                        UserForwordInfo.class));
            }
            if ((object = jsonObject.optJSONObject("att_lesson")) != null) {
                attachment.setAtt_lesson(gson.fromJson(object.toString(),
                        Att_CourseInfo.class));
            }
            if ((object = jsonObject.optJSONObject("att_chat_group")) != null) {
                attachment.setAtt_chat_group(gson.fromJson(
                        object.toString(), AttChatGroup.class));
            }
            if ((object = jsonObject.optJSONObject("att_bookroom")) != null) {
                attachment.setAtt_bookroom(gson.fromJson(object.toString(),
                        AttStudyRoom.class));
            }
            if ((object = jsonObject.optJSONObject("att_appdownload")) != null) {
                attachment.setAtt_appdownload(gson.fromJson(object.toString(),
                        AppDownLoadObj.class));
            }
            if ((object = jsonObject.optJSONObject("att_web")) != null) {
                attachment
                        .setAtt_web(gson.fromJson(object.toString(), AttWebPage.class));
            }
            if ((object = jsonObject.optJSONObject("att_voice")) != null) {
                attachment.setAtt_voice(gson.fromJson(object.toString(),
                        AttVoice.class));
            }
            if ((object = jsonObject.optJSONObject("att_remind")) != null) {
                attachment.setAtt_remind(gson.fromJson(object.toString(),
                        AttRemind.class));
            }
            if ((object = jsonObject.optJSONObject("att_video")) != null) {
                attachment.setAtt_video(gson.fromJson(object.toString(),
                        AttVideo.class));
            }
            if ((object = jsonObject.optJSONObject("att_mission")) != null) {
                attachment.setAtt_mission(gson.fromJson(object.toString(),
                        AttMission.class));
            }
            if ((object = jsonObject.optJSONObject("att_linker")) != null) {
                attachment.setAtt_linker(gson.fromJson(object.toString(),
                        AttLinker.class));
            }
            if ((object = jsonObject.optJSONObject("att_map_location")) != null) {
                attachment.setAtt_map_location(gson.fromJson(
                        object.toString(), AttMapLocation.class));
            }
            if ((object = jsonObject.optJSONObject("att_course_ceyan")) != null) {
                attachment.setAtt_course_ceyan(gson.fromJson(
                        object.toString(), AttCourseCeyan.class));
            }
            if ((object = jsonObject
                    .optJSONObject("att_createSpecialResFile")) != null) {
                attachment
                        .setAtt_createSpecialResFile(gson.fromJson(object
                                .toString(), AttBuildSubjectFolder.class));
            }
            if ((object = jsonObject.optJSONObject("att_meeting")) != null) {
                attachment.setAtt_meeting(gson.fromJson(
                        object.toString(), AttMeeting.class));
            }
            if ((object = jsonObject.optJSONObject("att_cloudFolder")) != null) {
                attachment.setAtt_cloudFolder(gson.fromJson(object
                        .toString(), CloudDiskFile1.class));
            }
            if ((object = jsonObject.optJSONObject("att_book")) != null) {
                attachment.setAtt_book(gson.fromJson(object.toString(),
                        AttBook.class));
            }
            // The key att_course_clone feeds setAttCourseCloneInfo, whose name does not follow the
            // att_ pattern of the other accessors.
            if ((object = jsonObject.optJSONObject("att_course_clone")) != null) {
                attachment.setAttCourseCloneInfo(gson.fromJson(object
                        .toString(), AttCourseCloneInfo.class));
            }
            if ((object = jsonObject.optJSONObject("att_micro_course")) != null) {
                attachment.setAtt_micro_course(gson.fromJson(object
                        .toString(), MicroCourse.class));
            }
            // This setter overwrites the type with TYPE_CHAT_MESSAGE. Because it runs after
            // setAttachmentType, the JSON type key loses whenever att_chat_message is present.
            // Moving the type read below this point would reverse that.
            if ((object = jsonObject.optJSONObject("att_chat_message")) != null) {
                attachment.setAtt_chat_message(gson.fromJson(object
                        .toString(), AttChatMessage.class));
            }
            if ((object = jsonObject.optJSONObject("att_ClockIn")) != null) {
                attachment.setAtt_ClockIn(gson.fromJson(object.toString(), AttWifiCard.class));
            }
            if ((object = jsonObject.optJSONObject("att_class_qrcode_info")) != null) {
                attachment.setAtt_class_qrcode_info(gson.fromJson(object.toString(), AttClassQRCodeInfo.class));
            }
            if ((object = jsonObject.optJSONObject("att_schedule")) != null) {
                attachment.setAtt_schedule(gson.fromJson(object.toString(), ScheduleInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Per-object parse time in milliseconds, logged under the same tag as the array total.
        long s = System.currentTimeMillis();
        Log.d("Attachment", "解析时间：" + (s - st));
        return attachment;
    }

    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    /**
     * Accessor pair for the att_course_clone field. The parser and the parcel code reach the field
     * through these differently named methods or directly.
     */
    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return att_course_clone;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.att_course_clone = attCourseCloneInfo;
    }

    public AttCourseCeyan getAtt_course_ceyan() {
        return att_course_ceyan;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    /**
     * Changing the type neither clears nor fills any payload field, so the caller must pair it
     * with the payload the new type reads.
     */
    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public NoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(NoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public Region getAtt_region() {
        return att_region;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public AttCourse getAtt_course() {
        return att_course;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public void setAtt_clouddisk(AttCloudDiskFile att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }

    public AttStudyRoom getAtt_bookroom() {
        return att_bookroom;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    public AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public void setAtt_createSpecialResFile(
            AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    public CloudDiskFile1 getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public void setAtt_cloudFolder(CloudDiskFile1 att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    /**
     * Returns the key from getId only when the caller expects this exact type, and "" otherwise.
     * Example: a TYPE_NOTE attachment asked with getId(TYPE_TOPIC) returns "" even if att_topic
     * happens to be filled.
     */
    public String getId(int type) {
        if (type != attachmentType) {
            return "";
        }
        return getId();

    }

    /**
     * Derives one key string per type by reading the payload field that type owns, and returns ""
     * when that field is null. Types without a branch here (5, 9, 11, 16, 17, 24, 25, 28 and 42)
     * always give "". Other values pass through from the payload getters unchanged, except where
     * they are concatenated with "". A null from a getter therefore reaches the caller, and
     * compareTo's default branch checks for it.
     */
    public String getId() {
        if (attachmentType == TYPE_TOPIC) {
            if (att_topic != null) {
                // Concatenating with "" turns the topic id into a String whatever its declared
                // type. The same idiom recurs below for notice, chat course, cloud file, course
                // info, remind and schedule keys.
                return att_topic.getId() + "";
            }
            return "";
        } else if (attachmentType == TYPE_NOTE) {
            if (att_note != null) {
                return att_note.getCid();
            }
            return "";
        } else if (attachmentType == TYPE_NOTE_FOLDER) {
            if (att_notebook != null) {
                return att_notebook.getCid();
            }
            return "";
        } else if (attachmentType == TYPE_NOTICE) {
            if (att_notice != null) {
                return att_notice.getId() + "";
            }
            return "";
        } else if (attachmentType == TYPE_CHAT_COURSE) {
            if (att_chat_course != null) {
                return att_chat_course.getId() + "";
            }
            return "";
        } else if (attachmentType == TYPE_CLOUD_FILE) {
            if (att_clouddisk != null) {
                return att_clouddisk.getName() + "";
            }
            return "";
        } else if (attachmentType == TYPE_GROUP) {
            if (att_group != null) {
                return att_group.getGroupId();
            }
            return "";
        } else if (attachmentType == TYPE_SUBJECT
                || attachmentType == TYPE_NEWSPAPER
                || attachmentType == TYPE_PERIODICAL) {
            if (att_subject != null) {
                return att_subject.getUnifiedCateID();
            }
            return "";
        } else if (attachmentType == TYPE_PERSONAL_INFO) {
            if (att_user != null) {
                return att_user.getUid();
            }
            return "";
        } else if (attachmentType == TYPE_COURSE_INFO) {
            if (att_lesson != null) {
                return att_lesson.getId() + "";
            }
            return "";
        } else if (attachmentType == TYPE_RED_PACKET) {
            if (att_red_packet != null) {
                return att_red_packet.getId();
            }
            return "";
        } else if (attachmentType == TYPE_CHAT_GROUP) {
            if (att_chat_group != null) {
                return att_chat_group.getGroupId();
            }
            return "";
        } else if (attachmentType == TYPE_VOICE) {
            if (att_voice != null) {
                if (!(StringUtils2.isBlank(att_voice
                        .getObjectId2()))) {
                    return att_voice.getObjectId2();
                } else if (!StringUtils2.isBlank((att_voice
                        .getObjectId()))) {
                    return att_voice.getObjectId();
                } else if (!StringUtils2.isBlank((att_voice
                        .getLocal_Path()))) {
                    return att_voice.getLocal_Path();
                } else {
                    return "";
                }
            }
            return "";
        } else if (attachmentType == TYPE_REMIND) {
            if (att_remind != null) {
                return att_remind.getRemindId() + "";
            }
            return "";
        } else if (attachmentType == TYPE_VIDEO) {
            if (att_video != null) {
                if (!StringUtils2.isBlank(att_video.getObjectId2())) {
                    return att_video.getObjectId2();
                } else if (!StringUtils2.isBlank(att_video.getObjectId())) {
                    return att_video.getObjectId();
                } else if (!StringUtils2.isBlank(att_video.getFile_path())) {
                    return att_video.getFile_path();
                } else {
                    return "";
                }
            }
            return "";
        } else if (attachmentType == TYPE_MISSION) {
            if (att_mission != null) {
                return att_mission.getShareUrl();
            }
            return "";
        } else if (attachmentType == TYPE_STUDY_ROOM) {
            if (att_bookroom != null) {
                return att_bookroom.getpUid();
            }
            return "";
        } else if (attachmentType == TYPE_LINKER) {
            if (att_linker != null) {
                return att_linker.getUrl();
            }
            return "";
        } else if (attachmentType == TYPE_MAP_LOCATION) {
            if (att_map_location != null) {
                return att_map_location.getId();
            }
            return "";
        } else if (attachmentType == TYPE_COURSE_CEYAN) {
            if (att_course_ceyan != null) {
                return att_course_ceyan.getWorkid();
            }
            return "";
        } else if (attachmentType == TYPE_BUILDSUBJECT_FOLDER) {
            if (att_createSpecialResFile != null) {
                return att_createSpecialResFile.getContent();
            }
            return "";
        } else if (attachmentType == TYPE_MEETING) {
            if (att_meeting != null) {
                return att_meeting.getMeetingID();
            }
            return "";
        } else if (attachmentType == TYPE_CLOUD_FOLDER) {
            if (att_cloudFolder != null) {
                return att_cloudFolder.getResid();
            }
            return "";
        } else if (attachmentType == TYPE_BOOK) {
            if (att_book != null) {
                return att_book.getBookSSId();
            }
            return "";
        } else if (attachmentType == TYPE_COURSE_CLONE) {
            if (att_course_clone != null) {
                return att_course_clone.getCourseId();
            }
            return "";
        } else if (attachmentType == TYPE_MICRO_COURSE) {
            if (att_micro_course != null) {
                return att_micro_course.getUuid();
            }
            return "";
        } else if (attachmentType == TYPE_WIFI_CARD) {
            if (att_ClockIn != null) {
                return att_ClockIn.getMd5key();
            }
            return "";
        } else if (attachmentType == TYPE_CLASS_QRCODE_INFO) {
            if (att_class_qrcode_info != null) {
                return att_class_qrcode_info.getClazzId();
            }
            return "";
        } else if (attachmentType == TYPE_SCHEDULE) {
            if (att_schedule != null) {
                return "" + att_schedule.getId();
            }
            return "";
        } else {
            return "";
        }

    }

    /**
     * Chooses a display label from the type, refining it from the payload for notices and chat
     * courses. It works on an already parsed object. getTypeStr gives a similar label from raw
     * JSON, but the texts differ for some kinds, such as periodical, red packet, voice and
     * personal info. TYPE_MISSION is labelled only here, while TYPE_CHAT, TYPE_WEB and a few
     * others are labelled only by getTypeStr.
     */
    public String getTypeLabel() {
        switch (attachmentType) {
            case TYPE_NOTE:
                return "笔记";
            case TYPE_NOTE_FOLDER:
                return "笔记文件夹";
            case TYPE_TOPIC:
                return "话题";
            case TYPE_PERIODICAL:
                return "期刊";
            case TYPE_RSS:
                return "网络阅读";
            case TYPE_NEWSPAPER:
                return "报纸";
            case TYPE_SUBJECT:
                return "专题";
            case TYPE_GROUP:
                return "小组";
            case TYPE_NOTICE:
                // Notice refinement checks the tag first, then sourceType. With no notice payload,
                // or with none of these values, the plain notice label is returned. Example: tag
                // "homework" wins even when sourceType is 1000.
                if (att_notice != null) {
                    if ("topicDiscuss".equals(att_notice.getTag())) {
                        return TopicDiscussionActivity.TITLE;
                    } else if ("homework".equals(att_notice.getTag())) {
                        return "作业";
                    } else if (att_notice.getSourceType() == 1000) {
                        return "站内信函";
                    } else if (att_notice.getSourceType() == 4000 || att_notice.getSourceType() == 4001
                            || att_notice.getSourceType() == 4002) {
                        return "审批";
                    }
                }
                return "通知";
            case TYPE_CLOUD_FILE:
                return "文件";
            case TYPE_CHAT_COURSE:
                // Uses the chat course's title as the label when StringUtils2 does not report it
                // blank. getTypeStr instead tries a live-stream check and atypeName before the
                // title.
                if (att_chat_course != null) {
                    String typeName = att_chat_course.getTitle();
                    if (!StringUtils2.isBlank(typeName))
                        return typeName;
                }
                return "附件";
            case TYPE_COURSE:
                return "课程";
            case TYPE_RED_PACKET:
                return "红包";
            case TYPE_PERSONAL_INFO:
                return "个人信息";
            case TYPE_COURSE_INFO:
                return "课程信息";
            case TYPE_STUDY_ROOM:
                // Looked up from string resources through AppContextHolder rather than written as
                // a literal, so the text follows the app's resources.
                return AppContextHolder.getString(R.string.common_collection);
            case TYPE_CHAT_GROUP:
                return "群聊";
            case TYPE_VOICE:
                return "录音";
            case TYPE_REMIND:
                return "提醒";
            case TYPE_VIDEO:
                return "视频";
            case TYPE_MISSION:
                return "活动";
            case TYPE_MAP_LOCATION:
                return "位置";
            case TYPE_COURSE_CEYAN:
                return "测验";
            case TYPE_MEETING:
                return "视频会议";
            case TYPE_BUILDSUBJECT_FOLDER:
                return "创作专题文件夹";
            case TYPE_CLOUD_FOLDER:
                return "云盘文件夹";
            case TYPE_BOOK:
                return "图书";
            case TYPE_COURSE_CLONE:
                return "课程克隆";
            case TYPE_MICRO_COURSE:
                return "微课";
            case TYPE_WIFI_CARD:
                return "Wifi打卡";
            case TYPE_CLASS_QRCODE_INFO:
                return "课程";
            case TYPE_SCHEDULE:
                return "待办事项";
            // Covers every type without a case here, for example TYPE_CHAT, TYPE_WEB, TYPE_REGION
            // and 0.
            default:
                return "附件";
        }
    }

    /**
     * Labels raw JSON text without building an Attachment. Text that is not a JSON object yields
     * the same fallback label that unlisted types get.
     */
    public static String getTypeStr(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return getTypeStr(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "转发";
    }

    /**
     * Reads only attachmentType and, for notices and chat courses, a few keys of the nested
     * payload. There is no default case: any type not listed, including 0, TYPE_MISSION,
     * TYPE_LINKER and TYPE_CHAT_MESSAGE, falls out of the switch to the final return.
     */
    public static String getTypeStr(JSONObject jsonObject) {
        try {
            int attachmentType = jsonObject.optInt("attachmentType");
            switch (attachmentType) {
                case TYPE_NOTE:
                    return "笔记";
                case TYPE_NOTE_FOLDER:
                    return "笔记文件夹";
                case TYPE_TOPIC:
                    return "话题";
                case TYPE_PERIODICAL:
                    return "转发";
                case TYPE_RSS:
                    return "网络阅读";
                case TYPE_NEWSPAPER:
                    return "报纸";
                case TYPE_SUBJECT:
                    return "专题";
                case TYPE_GROUP:
                    return "小组";
                case TYPE_NOTICE:
                    // Applies the same rule as getTypeLabel for notices, read from the raw keys.
                    // optString gives "" for a missing tag and optInt gives 0 for a missing
                    // sourceType, so neither matches and the notice label is used.
                    JSONObject notice = jsonObject.optJSONObject("att_notice");
                    if (notice != null) {
                        String tag = notice.optString("tag");
                        if ("topicDiscuss".equals(tag)) {
                            return TopicDiscussionActivity.TITLE;
                        } else if ("homework".equals(tag)) {
                            return "作业";
                        }
                        int sourceType = notice.optInt("sourceType");
                        if (sourceType == 1000) {
                            return "站内信函";
                        } else if (sourceType == 4000 || sourceType == 4001
                                || sourceType == 4002) {
                            return "审批";
                        }
                    }
                    return "通知";
                case TYPE_CHAT:
                    return "聊天页";
                case TYPE_CLOUD_FILE:
                    return "文件";
                case TYPE_CHAT_COURSE:
                    JSONObject chatCourse = jsonObject
                            .optJSONObject("att_chat_course");
                    if (chatCourse != null) {
                        // Order of checks: a nested "type" of 4 selects the live-stream label
                        // before any name is considered. Next come atypeName, then title, each
                        // used only if not blank; otherwise the course label is returned. Example:
                        // type 2, atypeName empty and title "T" gives "T".
                        if (chatCourse.optInt("type") == 4) {
                            return "直播";
                        }
                        String typeName = chatCourse.optString("atypeName");
                        if (!StringUtils2.isBlank(typeName)) {
                            return typeName;
                        } else {
                            String title = chatCourse.optString("title");
                            if (!StringUtils2.isBlank(title)) {
                                return title;
                            }
                        }
                    }
                    return "课程";
                case TYPE_COURSE:
                    return "课程";
                case TYPE_RESOURCE_FOLDER:
                    return "收藏文件夹";
                case TYPE_REGION:
                    return "域";
                case TYPE_RED_PACKET:
                    return "示例学院红包";
                case TYPE_PERSONAL_INFO:
                    return "个人名片";
                case TYPE_COURSE_INFO:
                    return "课程信息";
                case TYPE_STUDY_ROOM:
                    return AppContextHolder.getString(R.string.common_collection);
                case TYPE_CHAT_GROUP:
                    return "群聊";
                case TYPE_APP_DOWNLOAD:
                    return "软件下载";
                case TYPE_WEB:
                    return "网页";
                case TYPE_VOICE:
                    return "音频";
                case TYPE_REMIND:
                    return "提醒";
                case TYPE_VIDEO:
                    return "视频";
                case TYPE_MAP_LOCATION:
                    return "位置";
                case TYPE_COURSE_CEYAN:
                    return "测验";
                case TYPE_MEETING:
                    return "视频会议";
                case TYPE_BUILDSUBJECT_FOLDER:
                    return "创作专题文件夹";
                case TYPE_CLOUD_FOLDER:
                    return "云盘文件夹";
                case TYPE_BOOK:
                    return "图书";
                case TYPE_COURSE_CLONE:
                    return "课程克隆";
                case TYPE_MICRO_COURSE:
                    return "微课";
                case TYPE_CLASS_QRCODE_INFO:
                    return "课程";
                case TYPE_WIFI_CARD:
                    return "Wifi打卡";
                case TYPE_SCHEDULE:
                    return "待办事项";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same fallback serves unlisted types, failed reads and unparseable text.
        return "转发";
    }

    /**
     * Reports whether two attachments refer to the same item; it does not define an ordering.
     * Different types never match. For equal types, a per-kind helper compares the key that kind
     * is identified by. Most helpers dereference both payloads directly, so for those kinds both
     * attachments must carry the payload field their type reads, and the argument itself must be
     * non-null.
     */
    public boolean compareTo(Attachment attachment) {
        if (getAttachmentType() == attachment.getAttachmentType()) {
            // Switching on this object's type is enough, because the check above has already made
            // both types equal.
            switch (attachmentType) {
                case TYPE_SUBJECT:
                    // 专题

                    return compareSubject(attachment);


                case TYPE_NEWSPAPER:
                    // 报纸

                    return compareSubject(attachment);


                case TYPE_NOTE:
                    // 笔记

                    return compareNote(attachment);


                case TYPE_NOTE_FOLDER:
                    // 笔记文件夹

                    return compareNoteBook(attachment);


                case TYPE_PERIODICAL:

                    //期刊
                    return compareSubject(attachment);


                case TYPE_GROUP:
                    // 小组

                    return compareGroup(attachment);

                case TYPE_RESOURCE_FOLDER:
                    //收藏文件夹

                    return compareResource(attachment);


                case TYPE_CHAT_COURSE:
                    //聊天课程

                    return compareChatCourse(attachment);


                case TYPE_CLOUD_FILE:
                    // 云盘文件

                    return compareCloudFile(attachment);


                case TYPE_PERSONAL_INFO:
                    //个人信息

                    return compareUserInfo(attachment);


                case TYPE_COURSE_INFO:
                    //课程信息

                    return compareCourseInfo(attachment);


                case TYPE_STUDY_ROOM:
                    //收藏

                    return compareStudyRoom(attachment);


                case TYPE_CHAT_GROUP:
                    //群聊分享

                    return compareChatGroup(attachment);


                case TYPE_VOICE:
                    //音频

                    return compareVoice(attachment);


                case TYPE_REMIND:
                    //提醒

                    return compareRemind(attachment);


                case TYPE_VIDEO:
                    //视频

                    return compareVideo(attachment);


                case TYPE_MISSION://活动

                    return compareMission(attachment);


                case TYPE_LINKER://外链接

                    return compareLinker(attachment);


                case TYPE_COURSE_CEYAN:
                    //测验

                    return compareCourseCeyan(attachment);


                case TYPE_BUILDSUBJECT_FOLDER:
                    //创作专题文件夹

                    return compareBuildSubjectFolder(attachment);


                case TYPE_MEETING:
                    //视频会议

                    return compareMeeting(attachment);


                case TYPE_CLOUD_FOLDER:
                    //云盘文件夹

                    return compareCloudFolder(attachment);

                case TYPE_BOOK: //图书
                    return compareBook(attachment);


                case TYPE_COURSE_CLONE:
                    //课程克隆

                    return compareCourseClone(attachment);

                case TYPE_MICRO_COURSE:
                    //微课

                    return compareMicroCourse(attachment);

                case TYPE_SCHEDULE://待办事项
                    return compareScheduleInfo(attachment);
                case TYPE_WIFI_CARD:
                    //wifi打卡

                    return compareWifiCard(attachment);
                case TYPE_CLASS_QRCODE_INFO:
                    return compareClassQRCodeInfo(attachment);
                // Kinds without a helper compare their getId keys with TextUtils.equals. Example:
                // two TYPE_TOPIC attachments whose topic ids are both 12 give "12" and "12", so
                // the result is true.
                default: {
                    String id = getId();
                    // A null key on this side counts as a mismatch. A null only on the other side
                    // also fails TextUtils.equals.
                    if (id == null)
                        return false;
                    return TextUtils.equals(id, attachment.getId());
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Both schedule ids are turned into strings before comparing, so ids of any type compare by
     * their text form. Requires att_schedule on both attachments.
     */
    private boolean compareScheduleInfo(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_schedule().getId() + "", attachment
                .getAtt_schedule().getId() + "") ? true : false;
    }

    /**
     * Class QR code info is matched by class id, the same value getId returns for this type. Both
     * attachments need att_class_qrcode_info.
     */
    private boolean compareClassQRCodeInfo(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_class_qrcode_info().getClazzId(), attachment
                .getAtt_class_qrcode_info().getClazzId()) ? true : false;
    }

    /**
     * WiFi clock-in items match on their md5key, the same value getId returns for this type.
     */
    private boolean compareWifiCard(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_ClockIn().getMd5key(), attachment
                .getAtt_ClockIn().getMd5key()) ? true : false;
    }

    /**
     * Micro courses match on their uuid. Both attachments need att_micro_course.
     */
    private boolean compareMicroCourse(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_micro_course().getUuid(), attachment
                .getAtt_micro_course().getUuid()) ? true : false;
    }

    private boolean compareCourseClone(Attachment attachment) {
        return false;
    }


    /**
     * Books match on their book SSId, the same key getId returns. Both attachments need att_book.
     */
    private boolean compareBook(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_book().getBookSSId(), attachment
                .getAtt_book().getBookSSId()) ? true : false;
    }

    /**
     * Resource ids are compared by calling equals on this side's value. Both payloads must be
     * present, and this attachment's resid must be non-null.
     */
    private boolean compareCloudFolder(Attachment attachment) {
        return getAtt_cloudFolder().getResid().equals(
                attachment.getAtt_cloudFolder().getResid()) ? true : false;
    }

    /**
     * As with cloud folders, equals is called on this side's workid, so that value must be
     * non-null as well as both payloads.
     */
    private boolean compareCourseCeyan(Attachment attachment) {
        return getAtt_course_ceyan().getWorkid().equals(
                attachment.getAtt_course_ceyan().getWorkid()) ? true : false;
    }

    /**
     * TextUtils.equals treats two null URLs as equal and one null as unequal, so only the payload
     * objects themselves need to be present.
     */
    private boolean compareLinker(Attachment attachment) {
        return TextUtils.equals(getAtt_linker().getUrl(), attachment.getAtt_linker().getUrl()) ? true : false;
    }

    /**
     * Reminders match on creation time compared with ==, not on the remind id that getId returns.
     */
    private boolean compareRemind(Attachment attachment) {
        return getAtt_remind().getCreatTime() == attachment.getAtt_remind()
                .getCreatTime() ? true : false;
    }

    /**
     * Missions match on share URL with the same null handling as linkers.
     */
    private boolean compareMission(Attachment attachment) {
        return TextUtils.equals(getAtt_mission().getShareUrl(), attachment.getAtt_mission().getShareUrl()) ? true : false;
    }


    /**
     * This side's name must be non-empty by StringUtils2.isEmpty before names are compared. With
     * an empty name the result is false, even if the other name is empty too.
     */
    private boolean compareCloudFile(Attachment attachment) {
        return !StringUtils2.isEmpty(getAtt_clouddisk().getName())
                && StringUtils2.isEqual(getAtt_clouddisk().getName(),
                attachment.getAtt_clouddisk().getName()) ? true : false;
    }

    /**
     * Tries pUid first and falls back to uid. The pUid route returns true only if this side's pUid
     * is non-empty and both pUids are equal. Otherwise, even when the pUids differ, the uid route
     * is tried the same way. Example: pUids "p1" and "p2" with both uids "u7" gives true; an empty
     * pUid together with an empty uid gives false.
     */
    private boolean compareStudyRoom(Attachment attachment) {
        return (!StringUtils2.isEmpty(getAtt_bookroom().getpUid()) && StringUtils2
                .isEqual(getAtt_bookroom().getpUid(), attachment.getAtt_bookroom()
                        .getpUid())) ? true

                : (!StringUtils2.isEmpty(getAtt_bookroom().getUid()) && StringUtils2
                .isEqual(getAtt_bookroom().getUid(), attachment.getAtt_bookroom()
                        .getUid())) ? true : false;
    }

    /**
     * Course info ids are compared as strings. Both attachments need att_lesson.
     */
    private boolean compareCourseInfo(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_lesson().getId() + "", attachment
                .getAtt_lesson().getId() + "") ? true : false;
    }

    /**
     * Unlike the other helpers this one is public, so callers can reach it without the type check
     * in compareTo. Both attachments must then hold att_user.
     */
    public boolean compareUserInfo(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_user().getUid(), attachment.getAtt_user().getUid()) ? true : false;
    }

    /**
     * Chat courses match on id through StringUtils2.isEqual. Both attachments need
     * att_chat_course.
     */
    private boolean compareChatCourse(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_chat_course().getId(), attachment
                .getAtt_chat_course().getId()) ? true : false;
    }

    /**
     * Resource folders match on their content value. They have no getId branch, but compareTo
     * routes them here.
     */
    private boolean compareResource(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_resource().getContent(), attachment
                .getAtt_resource().getContent()) ? true : false;
    }

    /**
     * Only the argument's category picks the field: category 0 compares subject links, and any
     * other value compares chapter links. Example: other category 2 compares getChapterLink on
     * both sides, whatever this side's category is. att_subject is read directly on both sides, so
     * both need a subject payload.
     */
    private boolean compareSubject(Attachment attachment) {
        if (attachment.getAtt_subject().getCategory() == 0) {
            return StringUtils2.isEqual(att_subject.getSubjectLink(), attachment
                    .getAtt_subject().getSubjectLink()) ? true : false;
        } else {
            return StringUtils2.isEqual(att_subject.getChapterLink(), attachment
                    .getAtt_subject().getChapterLink()) ? true : false;
        }
    }

    /**
     * Notes match on cid, the same key getId returns for TYPE_NOTE. att_note is read directly on
     * this side.
     */
    private boolean compareNote(Attachment attachment) {
        return StringUtils2.isEqual(att_note.getCid(), attachment.getAtt_note()
                .getCid()) ? true : false;
    }

    /**
     * Note folders match on the notebook cid, mirroring the TYPE_NOTE_FOLDER branch of getId.
     */
    private boolean compareNoteBook(Attachment attachment) {
        return StringUtils2.isEqual(att_notebook.getCid(), attachment
                .getAtt_notebook().getCid()) ? true : false;
    }

    /**
     * Groups match on group id. The field is read directly, so this side needs att_group as well
     * as the other.
     */
    private boolean compareGroup(Attachment attachment) {
        return StringUtils2.isEqual(att_group.getGroupId(), attachment.getAtt_group()
                .getGroupId()) ? true : false;
    }

    /**
     * Chat groups match on group id, the same value getId returns for TYPE_CHAT_GROUP.
     */
    private boolean compareChatGroup(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_chat_group().getGroupId(), attachment
                .getAtt_chat_group().getGroupId()) ? true : false;
    }

    /**
     * Picks the key from this side only: the first of objectId2, objectId and local path that
     * StringUtils2.isEmpty does not reject. It then compares just that key with the other
     * attachment. Example: this objectId2 empty and objectId "v1", other objectId "v1" and
     * objectId2 "x" gives true, since objectId2 is never consulted. If all three keys are empty,
     * the result is false.
     */
    private boolean compareVoice(Attachment attachment) {
        return !StringUtils2.isEmpty(getAtt_voice().getObjectId2()) ?
                StringUtils2.isEqual(getAtt_voice().getObjectId2(),
                        attachment.getAtt_voice().getObjectId2()) ? true : false
                : !StringUtils2.isEmpty(getAtt_voice().getObjectId()) ?
                StringUtils2.isEqual(getAtt_voice().getObjectId(),
                        attachment.getAtt_voice().getObjectId()) ? true : false
                : !StringUtils2.isEmpty(getAtt_voice().getLocal_Path()) ?
                StringUtils2.isEqual(getAtt_voice().getLocal_Path(),
                        attachment.getAtt_voice().getLocal_Path()) ? true : false
                : false;
    }

    /**
     * Same one-sided key choice as compareVoice, except that the first two keys are tested with
     * TextUtils.isEmpty and the file path with StringUtils2.isBlank.
     */
    private boolean compareVideo(Attachment attachment) {
        return !TextUtils.isEmpty(getAtt_video().getObjectId2()) ?
                StringUtils2.isEqual(getAtt_video().getObjectId2(),
                        attachment.getAtt_video().getObjectId2()) ? true : false
                : !TextUtils.isEmpty(getAtt_video().getObjectId()) ?
                StringUtils2.isEqual(getAtt_video().getObjectId(),
                        attachment.getAtt_video().getObjectId()) ? true : false
                : !StringUtils2.isBlank(getAtt_video().getFile_path()) ?
                StringUtils2.isEqual(getAtt_video().getFile_path(),
                        attachment.getAtt_video().getFile_path()) ? true : false
                : false;
    }

    /**
     * Build-subject folders match on content, the same value getId returns for them.
     */
    private boolean compareBuildSubjectFolder(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_createSpecialResFile().getContent(),
                attachment.getAtt_createSpecialResFile().getContent()) ? true
                : false;
    }

    /**
     * Meetings match on meeting id. Both attachments need att_meeting.
     */
    private boolean compareMeeting(Attachment attachment) {
        return StringUtils2.isEqual(getAtt_meeting().getMeetingID(),
                attachment.getAtt_meeting().getMeetingID()) ? true
                : false;
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type, then every payload field, null ones included, in declaration order. The
     * Parcel constructor reads them back by position. Any field added, removed or reordered here
     * must change there in the same place, or later fields will be read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        // writeParcelable records the class name before the data, and for a null field writes only
        // a null marker. Each slot is therefore present whether or not the field is set.
        dest.writeParcelable(this.att_subject, flags);
        dest.writeParcelable(this.att_topic, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeParcelable(this.att_chat_course, flags);
        dest.writeParcelable(this.att_notice, flags);
        dest.writeParcelable(this.att_notebook, flags);
        dest.writeParcelable(this.att_resource, flags);
        dest.writeParcelable(this.att_region, flags);
        dest.writeParcelable(this.att_course, flags);
        dest.writeParcelable(this.att_clouddisk, flags);
        dest.writeParcelable(this.att_group, flags);
        dest.writeParcelable(this.att_red_packet, flags);
        dest.writeParcelable(this.att_user, flags);
        dest.writeParcelable(this.att_lesson, flags);
        dest.writeParcelable(this.att_chat_group, flags);
        dest.writeParcelable(this.att_bookroom, flags);
        dest.writeParcelable(this.att_appdownload, flags);
        dest.writeParcelable(this.att_web, flags);
        dest.writeParcelable(this.att_voice, flags);
        dest.writeParcelable(this.att_remind, flags);
        dest.writeParcelable(this.att_video, flags);
        dest.writeParcelable(this.att_mission, flags);
        dest.writeParcelable(this.att_linker, flags);
        dest.writeParcelable(this.att_map_location, flags);
        dest.writeParcelable(this.att_course_ceyan, flags);
        dest.writeParcelable(this.att_createSpecialResFile, flags);
        dest.writeParcelable(this.att_meeting, flags);
        dest.writeParcelable(this.att_cloudFolder, flags);
        dest.writeParcelable(this.att_book, flags);
        dest.writeParcelable(this.att_course_clone, flags);
        dest.writeParcelable(this.att_micro_course, flags);
        dest.writeParcelable(this.att_chat_message, flags);
        dest.writeParcelable(this.att_ClockIn, flags);
        dest.writeParcelable(this.att_class_qrcode_info, flags);
        dest.writeParcelable(this.att_schedule, flags);
    }

    /**
     * Mirrors writeToParcel: it reads the type, then each payload in the same order, with nothing
     * skipped.
     */
    protected Attachment(Parcel in) {
        this.attachmentType = in.readInt();
        // Each read passes the class loader of the expected class so the parcel can instantiate
        // the recorded class. A null marker yields null.
        this.att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        this.att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        this.att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.att_notebook = in.readParcelable(NoteBook.class.getClassLoader());
        this.att_resource = in.readParcelable(AttResource.class.getClassLoader());
        this.att_region = in.readParcelable(Region.class.getClassLoader());
        this.att_course = in.readParcelable(AttCourse.class.getClassLoader());
        this.att_clouddisk = in.readParcelable(AttCloudDiskFile.class.getClassLoader());
        this.att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
        this.att_red_packet = in.readParcelable(AttRedPacket.class.getClassLoader());
        this.att_user = in.readParcelable(UserForwordInfo.class.getClassLoader());
        this.att_lesson = in.readParcelable(Att_CourseInfo.class.getClassLoader());
        this.att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.att_bookroom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        this.att_appdownload = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        this.att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        this.att_remind = in.readParcelable(AttRemind.class.getClassLoader());
        this.att_video = in.readParcelable(AttVideo.class.getClassLoader());
        this.att_mission = in.readParcelable(AttMission.class.getClassLoader());
        this.att_linker = in.readParcelable(AttLinker.class.getClassLoader());
        this.att_map_location = in.readParcelable(AttMapLocation.class.getClassLoader());
        this.att_course_ceyan = in.readParcelable(AttCourseCeyan.class.getClassLoader());
        this.att_createSpecialResFile = in.readParcelable(AttBuildSubjectFolder.class.getClassLoader());
        this.att_meeting = in.readParcelable(AttMeeting.class.getClassLoader());
        this.att_cloudFolder = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        this.att_book = in.readParcelable(AttBook.class.getClassLoader());
        this.att_course_clone = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        this.att_micro_course = in.readParcelable(MicroCourse.class.getClassLoader());
        this.att_chat_message = in.readParcelable(AttChatMessage.class.getClassLoader());
        this.att_ClockIn = in.readParcelable(AttWifiCard.class.getClassLoader());
        this.att_class_qrcode_info = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        this.att_schedule = in.readParcelable(ScheduleInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild Attachment objects from parcels,
     * including arrays of them through newArray.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            // Only allocates the array; its entries start as null.
            return new Attachment[size];
        }
    };
}
