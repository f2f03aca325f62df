package com.elnoren.mobile.forward;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.CourseCloneJson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens {@link ForwardActivity} for something to forward, turns the things the app forwards
 * into attachments, and builds their share links.
 */
public class ForwardHelper {

    /**
     * Shared instance for the two toResource methods. Everything else here is static.
     */
    private static final ForwardHelper instance = new ForwardHelper();

    public static ForwardHelper getInstance() {
        return instance;
    }

    /** A cloud disk file as a resource of the signed-in user. */
    public Resource toResource(CloudDiskFile1 file, LoginManager loginManager) {
        return CloudDiskFileHelper.toResource(file, loginManager.getUserInfo());
    }

    /** A note of the signed-in user as a note resource (cataid 100000021): its id and author. */
    public Resource toResource(Note note, Activity activity) {
        // LinkedHashMap keeps cid before createrId in the JSON content.
        Map<String, String> content = new LinkedHashMap<>();
        content.put("cid", note.getCid());
        content.put("createrId", LoginManager.getInstance(activity).getUserInfo().getId());
        Resource resource = new Resource();
        resource.setCataid("100000021");
        // The key is the note's cid, the same value the content carries.
        resource.setKey(note.getCid());
        resource.setContent(JsonParser.getInstance().toJson(content));
        return resource;
    }

    public static void forward(Context context, SourceData sourceData) {
        // Mode 0 is used when the caller gives none.
        forward(context, sourceData, 0);
    }

    public static void forward(Context context, SourceData sourceData, int mode) {
        // No result comes back. Use the requestCode overload to learn whether the forward
        // finished.
        context.startActivity(createIntent(context, mode, sourceData, null));
    }

    /** Opens the forward screen for a result; attachments, if given, are forwarded as they are. */
    public static void forward(Activity activity, int mode, SourceData sourceData,
                               ArrayList<Attachment> attachments, int requestCode) {
        // ForwardActivity returns RESULT_OK once a conversation is picked or a QR card is
        // forwarded.
        activity.startActivityForResult(createIntent(activity, mode, sourceData, attachments), requestCode);
    }

    /**
     * Forwards a course for others to clone: a web page card of the course that opens its clone
     * page.
     */
    public static void forwardCourse(Activity activity, Course course, CourseCloneJson cloneJson, int mode) {
        AttWebPage page = new AttWebPage();
        page.setTitle(course.name);
        page.setLogo(course.imageurl);
        // Without clone data the card has no URL. Title and logo are still set.
        page.setUrl(cloneJson == null ? null : cloneJson.getCloneCourseUrl());
        SourceData sourceData = new SourceData();
        sourceData.setAttWebPage(page);
        forward(activity, sourceData, mode);
    }

    /** Forwards one picture: a local file, or imgUrl when it was shown from the server. */
    public static void forwardImage(Activity activity, String path, String imgUrl, int requestCode) {
        // path or imgUrl may be null. ForwardActivity sends a picture into a chat only when it has
        // a local path.
        ForwardPictureInfo picture = new ForwardPictureInfo();
        picture.setLocalPath(path);
        picture.setImgUrl(imgUrl);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(new ArrayList<>(Collections.singletonList(picture)));
        // With attachments null, ForwardActivity falls back to sourceData, which yields no
        // attachment for pictures. So only the picture goes out.
        forward(activity, 2, sourceData, null, requestCode);
    }

    /** Opens the QR card of the first attachment, which forwards it as a picture. */
    public static void forwardAsQRCode(Activity activity, ArrayList<Attachment> attachments, int requestCode) {
        ForwardParams params = new ForwardParams();
        params.setAttachmentList(attachments);
        Bundle args = new Bundle();
        args.putParcelable(ForwardForQRCodeActivity.EXTRA_FORWARD_SOURCE, params);
        ForwardForQRCodeActivity.start(activity, args, requestCode);
    }

    private static Intent createIntent(Context context, int mode, SourceData sourceData,
                                       ArrayList<Attachment> attachments) {
        Intent intent = new Intent(context, ForwardActivity.class);
        Bundle data = new Bundle();
        // Null sourceData or attachments are stored as null extras. ForwardActivity reads a null
        // "attachments" as absent and falls back to sourceData.
        data.putParcelable("sourceData", sourceData);
        data.putInt("forwardMode", mode);
        data.putParcelableArrayList("attachments", attachments);
        intent.putExtras(data);
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The attachment for what sourceData holds, or null when it holds only pictures or videos. */
    public static Attachment toAttachment(SourceData sourceData) {
        // The first non-null field in this order wins, so a chat attachment hides every other
        // content. sourceType, topic, note and user fields are not consulted.
        if (sourceData.getChatAttachment() != null) {
            return sourceData.getChatAttachment();
        } else if (sourceData.getAttChatGroup() != null) {
            return toAttachment(sourceData.getAttChatGroup());
        } else if (sourceData.getAttWebPage() != null) {
            return toAttachment(sourceData.getAttWebPage());
        } else if (sourceData.getCloudDiskFile() != null) {
            return toAttachment(sourceData.getCloudDiskFile());
        } else if (sourceData.getUserForwordInfo() != null) {
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(Attachment.TYPE_PERSONAL_INFO);
            attachment.setAtt_user(sourceData.getUserForwordInfo());
            return attachment;
        }
        return null;
    }

    public static Attachment toAttachment(Topic topic) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_TOPIC);
        attachment.setAtt_topic(topic);
        return attachment;
    }

    public static Attachment toAttachment(Group group) {
        AttGroupInfo info = new AttGroupInfo();
        info.setGroupId(group.getId());
        info.setGroupName(group.getName());
        List<String> logos = new ArrayList<>();
        // A group without a logo gets an empty list, not a list holding null.
        if (group.getLogo() != null) {
            logos.add(group.getLogo());
        }
        info.setGroupLogo(logos);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_GROUP);
        attachment.setAtt_group(info);
        return attachment;
    }

    public static Attachment toAttachment(AttChatGroup group) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_CHAT_GROUP);
        attachment.setAtt_chat_group(group);
        return attachment;
    }

    /** A conversation picked in the chat list, as a chat group attachment. */
    public static Attachment toAttachment(ConversationInfo conversation) {
        AttChatGroup group = new AttChatGroup();
        group.setGroupId(conversation.getId());
        group.setGroupName(conversation.getTitle());
        // Copied into a new list, so the attachment doesn't share the conversation's list.
        if (conversation.getListPic() != null) {
            group.setListPic(new ArrayList<>(conversation.getListPic()));
        }
        return toAttachment(group);
    }

    /**
     * A resource of the user's library (user) as an attachment carrying its content; null when
     * the resource has no content.
     */
    public static Attachment toAttachment(Resource resource, UserInfo user) {
        // Only the content is carried over. Without it there is nothing to forward.
        if (resource.getContent() == null) {
            return null;
        }
        AttResource att = new AttResource();
        att.setContent(resource.getContent());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_RESOURCE_FOLDER);
        attachment.setAtt_resource(att);
        return attachment;
    }

    /** A live as a mission attachment: its LiveParams as JSON, its title and the page it came from. */
    public static Attachment createLiveAttachment(LiveParams liveParams, String sourceUrl) {
        Attachment attachment = createAttachment(JsonParser.getGson().toJson(liveParams), liveParams.getLiveTitle());
        // The share URL goes on the mission that createAttachment just built, after the LiveParams
        // JSON and title are set.
        attachment.getAtt_mission().setShareUrl(sourceUrl);
        return attachment;
    }

    /** A live (its LiveParams JSON) as a mission attachment. */
    public static Attachment createAttachment(String liveJson, String title) {
        AttMission mission = new AttMission();
        mission.setContent(liveJson);
        mission.setTitle(title);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_MISSION);
        attachment.setAtt_mission(mission);
        return attachment;
    }

    public static Attachment createLiveInfoAttachment(String liveJson, String title) {
        // Same result as createAttachment(liveJson, title).
        return createAttachment(liveJson, title);
    }

    public static Attachment toForwardContent(NoticeInfo notice) {
        // Same result as createAttachment(notice).
        return createAttachment(notice);
    }

    /** The notice as a notice attachment. */
    public static Attachment createAttachment(NoticeInfo notice) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_NOTICE);
        attachment.setAtt_notice(notice);
        return attachment;
    }

    public static Attachment toAttachment(NoteBook noteBook) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_NOTE_FOLDER);
        attachment.setAtt_notebook(noteBook);
        return attachment;
    }

    public static Attachment toAttachment(AttWebPage page) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_WEB);
        attachment.setAtt_web(page);
        return attachment;
    }

    /** A cloud disk file, or folder, as an attachment. */
    public static Attachment toAttachment(CloudDiskFile1 file) {
        AttCloudDiskFile att = new AttCloudDiskFile();
        att.setFileId(file.getObjectId());
        att.setResid(file.getResid());
        att.setPuid(file.getPuid());
        att.setName(file.getName());
        att.setSize(file.getSize());
        att.setIsfile(file.isIsfile());
        att.setParentPath(file.getParentPath());
        att.setCrc(file.getCrc());
        att.setDownPath(file.getDownUrl());
        Attachment attachment = new Attachment();
        // isfile chooses between the file and folder types. All other fields are copied the same
        // way for both.
        attachment.setAttachmentType(file.isIsfile() ? Attachment.TYPE_CLOUD_FILE : Attachment.TYPE_CLOUD_FOLDER);
        attachment.setAtt_clouddisk(att);
        return attachment;
    }

    /** The link a cloud disk file is shared under. */
    public static String getCloudDiskShareUrl(AttCloudDiskFile file) {
        // Only puid and resid go into the link. fileId is not part of it.
        return ApiUrls.buildUrl("share/cloudDisk", "puid", file.getPuid(), "resid", file.getResid());
    }

    /** The link a course chat item is shared under. */
    public static String getChatCourseShareUrl(Attachment attachment) {
        AttChatCourse course = attachment.getAtt_chat_course();
        // Expects a course chat attachment. With no course part, getId() is called on null and
        // throws.
        return ApiUrls.buildUrl("share/chatCourse", "id", course.getId(), "planId", course.getPlanId());
    }
}
