package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.fanya.ui.FanYaWebAppActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.StringUtils2;

/**
 * Opens the course screens other screens link to: course web pages and a class's chat.
 */
public class AphoneLauncher {

    /** Role of student pages, which open in FanYaWebAppActivity. */
    private static final int ROLE_STUDENT = 2;

    private static AphoneLauncher instance;

    /**
     * synchronized, so threads share one instance.
     */
    public static synchronized AphoneLauncher getInstance() {
        if (instance == null) {
            instance = new AphoneLauncher();
        }
        return instance;
    }

    /** Opens a course web page; student pages (role 2) open in FanYaWebAppActivity. */
    public void openWebPage(Context context, String title, int role, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUseClientTool(1);
        params.setUrl(url);

        // Any role other than 2 opens the common web viewer.
        Intent intent = new Intent(context, role == ROLE_STUDENT ? FanYaWebAppActivity.class
                : WebAppCommonViewer.class);
        // The params ride as an extra, so WebViewerParams must be Parcelable or Serializable.
        intent.putExtra("webViewerParams", params);
        // context is expected to be an Activity, since no FLAG_ACTIVITY_NEW_TASK is added.
        context.startActivity(intent);
    }

    /** A course's web page; its URL already names the course. */
    public void openWebPage(Context context, String title, int role, String url, Course course) {
        // course is not read; the page comes from url alone.
        openWebPage(context, title, role, url);
    }

    /** The same as openWebPage, under the name the class screens call. */
    public void launch(Context context, String title, int role, String url) {
        openWebPage(context, title, role, url);
    }

    /** Opens a class's course as its students see it (the class carries its course). */
    public void openCourse(Context context, Clazz clazz, boolean fromTeacher) {
        // fromTeacher is not read; the student screen opens either way.
        Intent intent = new Intent(context, StudentCourseActivity.class);
        // Clazz must implement Parcelable, or this cast throws ClassCastException.
        intent.putExtra("clazz", (Parcelable) clazz);
        context.startActivity(intent);
    }

    /**
     * Opens a student's class: its chat room, or the large-course messages when the class has no
     * chat id. The class must carry its course.
     */
    public void openClazz(Activity activity, Clazz clazz, boolean openMission) {
        // clazz.course must be set: its fields fill the chat info below.
        ChatCourseInfo info = new ChatCourseInfo();
        info.setBbsid(clazz.bbsid);
        info.setChatid(clazz.chatid);
        // Always the student side.
        info.setIsTeacher(false);
        info.setClassid(clazz.id);
        info.setCourseid(clazz.course.id);
        info.setCoursename(clazz.course.name);
        info.setTeacherfactor(clazz.course.teacherfactor);
        info.setImageUrl(clazz.course.imageurl);
        info.setClassscore(clazz.course.classscore);

        // An empty chatid opens the large-course messages instead of a chat room.
        Intent intent = new Intent(activity, StringUtils2.isEmpty(clazz.chatid)
                ? LargeCourseMessageActivity.class : CourseChatActivity.class);
        intent.putExtra("chatCourseInfo", info);
        // imGroupName repeats the chat id, empty when the large-course messages open.
        intent.putExtra("imGroupName", info.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_COURSE_MISSION);
        activity.startActivity(intent);
    }
}
