package com.elnoren.mobile.attachment;

import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.FloatViewPrefs;
import com.elnoren.mobile.meeting.MeetingUtils;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens what an attachment card points to.
 */
public class AttachmentOpener {

    /** Opens a course knowledge attachment's page in the web viewer. */
    public static void openCourseAttachment(Context context, Attachment attachment) {
        AttCourse course = attachment.getAtt_course();
        // A course card without course data opens nothing.
        if (course == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("url", course.getKnowledgeUrl());
        intent.putExtra("title", course.getCourseName());
        // From a context that is not an Activity, startActivity needs a new task or it throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a tapped card: a mission whose content is a live's parameters opens the live room, a
     * meeting joins it.
     */
    public static void open(Context context, Attachment attachment) {
        AttMission mission = attachment.getAtt_mission();
        if (attachment.getAttachmentType() == Attachment.TYPE_MISSION && mission != null
                && mission.getContent() != null && mission.getContent().trim().startsWith("{")) {
            FloatViewPrefs.startLive(context, mission.getContent(), mission.getTitle());
        } else if (attachment.getAttachmentType() == Attachment.TYPE_MEETING && attachment.getAtt_meeting() != null) {
            // Other types, and cards without their mission or meeting, open nothing.
            MeetingUtils.joinMeeting(context, attachment.getAtt_meeting().getMeetingID(), "", "");
        }
    }
}
