package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.buildUrl;

import android.net.Uri;

/**
 * Course screen URLs, on the same host setting as {@link com.elnoren.mobile.ApiUrls}.
 */
public class FanyaUrls {

    /** The classroom screen's cast state. */
    public static String getScreenStateUrl() {
        return buildUrl("course/screenState");
    }

    /** Creates a class of the course (empty clazzId) or renames the class. */
    public static String getSaveClassUrl(String courseId, String clazzId, String name) {
        // The name is encoded since class names may hold spaces or '&'. An empty clazzId creates a
        // new class instead of renaming one.
        return buildUrl("course/saveClass", "courseId", courseId, "clazzId", clazzId, "name", Uri.encode(name));
    }

    /** Whether a user has viewed a resource; format arguments: user id, resource id. */
    public static String getLookCheckUrl() {
        // The "%s" values make the result a String.format template, whose arguments follow the
        // query order: user id, then resource id.
        return buildUrl("course/lookCheck", "userid", "%s", "resid", "%s");
    }

    /** The same check by puid; format arguments: resource id, puid. */
    public static String getLookCheckByPuidUrl() {
        // Here the order is reversed compared with getLookCheckUrl: resource id comes first, then
        // puid.
        return buildUrl("course/lookCheck", "resid", "%s", "puid", "%s");
    }

    /** A student's missions of a class; format arguments: course id, class id, puid. */
    public static String getStudentMissionUrl() {
        // The template takes three arguments in this order: course id, class id, puid.
        return buildUrl("course/studentMissions", "courseId", "%s", "clazzId", "%s", "puid", "%s");
    }

    /** Marks a mission read; format arguments: mission id, puid. */
    public static String getMissionLookUrl() {
        return buildUrl("course/missionLook", "missionId", "%s", "puid", "%s");
    }

    /** Whether a class chat is on; format arguments: user id, chat id. */
    public static String getChatStatusUrl() {
        return buildUrl("course/chatStatus", "uid", "%s", "chatId", "%s");
    }

    /** The state of a course live lesson. */
    public static String getLiveStatusUrl(String streamName, String vdoid) {
        return buildUrl("course/liveStatus", "streamName", streamName, "vdoid", vdoid);
    }

    /** A course's detail, with its activity publish mode (activityTranMode). */
    public static String getCourseDetailUrl(String courseId) {
        return buildUrl("course/courseDetail", "courseId", courseId);
    }

    /** A course's teaching team: teamTeacherList and teamAssistantList. */
    public static String getCourseTeamUrl(String courseId) {
        return buildUrl("course/courseTeam", "courseId", courseId);
    }

    /** The page of a course's published activities; format argument: course id. */
    public static String getPublishedUrlFormat() {
        return buildUrl("course/published", "courseId", "%s");
    }

    /** Sets how a course's activities are published (1 to the students, 2 by QR code). */
    public static String getSetTransModeUrl(String courseId, int mode) {
        // mode is sent as given: 1 publishes to the students, 2 publishes by QR code.
        return buildUrl("course/setTransMode", "courseId", courseId, "activityTranMode", mode);
    }

    /** The statistics page of a course; format arguments: course id, class id. */
    public static String getStatisticsUrlFormat() {
        // The template takes two arguments: course id, then class id.
        return buildUrl("course/statistics", "courseId", "%s", "clazzId", "%s");
    }

    /** The rights page of a team member of a mirror course. */
    public static String getTeacherAuthorityUrl(String courseId, String personId) {
        return buildUrl("course/teacherAuthority", "courseId", courseId, "personId", personId);
    }
}
