/*
 * Builds the course endpoint addresses in two styles. Methods with arguments pass a path and
 * alternating name/value pairs to buildUrl, which puts them on the configured host. The
 * argument-free templates instead join getBaseUrl() with a fixed query whose %s slots callers
 * fill, in the order written, through String.format. CourseApi formats several of these templates
 * and hands others out through its own getters. Nothing is cached, so every call builds a new
 * string.
 */
package com.elnoren.fanya.common.api;

import android.net.Uri;

import static com.elnoren.mobile.ApiUrls.buildUrl;
import static com.elnoren.mobile.ApiUrls.getBaseUrl;

/**
 * Course URLs, on the same host setting as {@link com.elnoren.mobile.ApiUrls}. The ones without
 * arguments that hold %s are templates the callers fill with String.format.
 */
public class ApiUrls {

    /** Callers append "status=%s" to change the state; alone it reads the state. */
    public static String getClassStatusUrl() {
        // The URL ends in a bare ?, so whatever a caller appends becomes the first query parameter
        // with no further separator.
        return getBaseUrl() + "/course/classStatus?";
    }

    /**
     * After the path, buildUrl's arguments alternate name and value, so each name must stay
     * directly before its own value.
     */
    public static String buildIntegralUrl(String clazzId, String courseId, String puid,
            String uid, String value) {
        return buildUrl("course/integral", "clazzId", clazzId, "courseId", courseId, "puid", puid,
                "uid", uid, "value", value);
    }

    /**
     * Only the path goes to buildUrl, so the URL carries no query; the same holds for the other
     * no-argument buildUrl methods below.
     */
    public static String buildMoveOutUrl() {
        return buildUrl("course/moveOut");
    }

    public static String buildRemoveStudentUrl() {
        return buildUrl("course/removeStudent");
    }

    public static String buildSearchStudentsUrl(String courseId, String clazzId, String kw,
            long groupId, int load, int pageSize, int mode) {
        // Uri.encode keeps the search text one value: "a b&c" becomes "a%20b%26c", so its & cannot
        // start a new parameter. The numbers are passed as they are.
        return buildUrl("course/searchStudents", "courseId", courseId, "clazzId", clazzId, "kw",
                Uri.encode(kw), "groupId", groupId, "load", load, "pageSize", pageSize, "mode", mode);
    }

    public static String buildStudentInfoUrl(String clazzId, String uid) {
        return buildUrl("course/studentInfo", "clazzId", clazzId, "uid", uid);
    }

    public static String buildStudentProfileUrl(String clazzId, String courseId, String uid,
            String role) {
        return buildUrl("course/studentProfile", "clazzId", clazzId, "courseId", courseId, "uid",
                uid, "role", role);
    }

    public static String buildStudentsUrl(String courseId, String clazzId, long groupId,
            int page, int pageSize, int mode) {
        // Pages by page, where the search above pages by load; groupId and mode are passed on in
        // both.
        return buildUrl("course/students", "courseId", courseId, "clazzId", clazzId, "groupId",
                groupId, "page", page, "pageSize", pageSize, "mode", mode);
    }

    /** The class manager's view of a class: its settings and student groups. */
    public static String getClassManageInfoUrl(String courseId, String clazzId) {
        return buildUrl("course/classManageInfo", "courseId", courseId, "clazzId", clazzId);
    }

    public static String getActiveStatusUrl() {
        // Three slots in the order bsId, token, clazzId; CourseApi.getActiveStatus fills them, so
        // format(url, 12, "t", "3") ends in activeStatus?bsId=12&token=t&clazzId=3.
        return getBaseUrl() + "/course/activeStatus?bsId=%s&token=%s&clazzId=%s";
    }

    /** The page of one chapter (knowledge) of a course, as a student of the class sees it. */
    public static String getChapterUrl(String courseId, String clazzId, String knowledgeId,
            String puid) {
        return buildUrl("course/chapter", "courseId", courseId, "clazzId", clazzId,
                "knowledgeId", knowledgeId, "puid", puid);
    }

    public static String getChatCourseUrl(int clazzId) {
        // Unlike the other class ids here, clazzId is an int.
        return buildUrl("course/chatCourse", "clazzId", clazzId);
    }

    public static String getClassShareUrl(String clazzId, String puid, String courseId) {
        return buildUrl("course/classShare", "clazzId", clazzId, "puid", puid, "courseId",
                courseId);
    }

    public static String getCourseDataUrl() {
        // Fill courseId, clazzId and puid in that order; passing fewer arguments makes
        // String.format throw.
        return getBaseUrl() + "/course/courseData?courseId=%s&clazzId=%s&puid=%s";
    }

    public static String getCourseDetailUrl(String courseId, String clazzId) {
        return buildUrl("course/courseDetail", "courseId", courseId, "clazzId", clazzId);
    }

    public static String getCourseQaUrl() {
        return getBaseUrl() + "/course/courseQa?courseId=%s";
    }

    public static String getCourseTeachersUrl(String courseId) {
        return buildUrl("course/courseTeachers", "courseId", courseId);
    }

    public static String getCourseUserStatusUrl() {
        return buildUrl("course/courseUserStatus");
    }

    public static String getCreateCourseTaskGroupUrl() {
        return buildUrl("course/createCourseTaskGroup");
    }

    public static String getCreateGroupTaskGroupUrl() {
        return buildUrl("course/createGroupTaskGroup");
    }

    public static String getDatumUrl() {
        // Slot order is courseId, clazzId, role, puid: role comes before puid here, as in grade,
        // preemptiveAnswer, selectPerson and thesis, but after it in knowledge, missionPpt and
        // groupMission.
        return getBaseUrl() + "/course/datum?courseId=%s&clazzId=%s&role=%s&puid=%s";
    }

    public static String getDeleteCoursePlanUrl() {
        return buildUrl("course/deleteCoursePlan");
    }

    public static String getDeleteGroupUrl() {
        return buildUrl("course/deleteGroup");
    }

    public static String getDeletePptUrl() {
        return buildUrl("course/deletePpt");
    }

    public static String getDeleteTaskUrl() {
        return getBaseUrl() + "/course/deleteTask?aid=%s&type=%s";
    }

    public static String getDiscussMissionUrl() {
        // Six slots; keyword sits between type and role, so a caller passing role fifth would send
        // it as keyword.
        return getBaseUrl() + "/course/discussMission?courseId=%s&clazzId=%s&puid=%s&type=%s&keyword=%s&role=%s";
    }

    public static String getDiscussionUrl(String clazzId, String courseId, String uid,
            String role) {
        return buildUrl("course/discussion", "clazzId", clazzId, "courseId", courseId, "uid", uid,
                "role", role);
    }

    public static String getGradeUrl() {
        // Slots: courseId, clazzId, role, puid, keyword, type.
        return getBaseUrl() + "/course/grade?courseId=%s&clazzId=%s&role=%s&puid=%s&keyword=%s&type=%s";
    }

    public static String getGroupMissionUrl() {
        return getBaseUrl() + "/course/groupMission?courseId=%s&clazzId=%s&puid=%s&role=%s";
    }

    public static String getJoinGroupUrl() {
        return buildUrl("course/joinGroup");
    }

    public static String getKnowledgeUrl() {
        return getBaseUrl() + "/course/knowledge?courseId=%s&clazzId=%s&puid=%s&role=%s";
    }

    public static String getLessonActiveListUrl() {
        // CourseApi.getLessonActives fills the single bsId slot, so bsId 12 gives
        // /course/lessonActiveList?bsId=12.
        return getBaseUrl() + "/course/lessonActiveList?bsId=%s";
    }

    public static String getLessonListUrl(String puid, String courseId) {
        return buildUrl("course/lessonList", "puid", puid, "courseId", courseId);
    }

    public static String getMissionCountsUrl(String courseId, String clazzId, String puid,
            int role) {
        // role is taken as an int here, while getStudentProfileUrl and getDiscussionUrl take it as
        // a String.
        return buildUrl("course/missionCounts", "courseId", courseId, "clazzId", clazzId, "puid",
                puid, "role", role);
    }

    public static String getMissionPptUrl() {
        return getBaseUrl() + "/course/missionPpt?courseId=%s&clazzId=%s&puid=%s&role=%s";
    }

    public static String getMissionTotalCountUrl(String courseId, String puid, String clazzId) {
        return buildUrl("course/missionTotalCount", "courseId", courseId, "puid", puid, "clazzId",
                clazzId);
    }

    public static String getPptListUrl(String courseId, String clazzId, String puid, int page,
            int pageSize) {
        return buildUrl("course/pptList", "courseId", courseId, "clazzId", clazzId, "puid", puid,
                "page", page, "pageSize", pageSize);
    }

    public static String getPptUploadUrl() {
        // CourseApi.getUploadPptUrl returns this same address.
        return buildUrl("course/pptUpload");
    }

    public static String getPreemptiveAnswerUrl() {
        return getBaseUrl() + "/course/preemptiveAnswer?courseId=%s&clazzId=%s&role=%s&puid=%s&keyword=%s&type=%s";
    }

    public static String getQuestionsUrl() {
        return getBaseUrl() + "/course/questions?courseId=%s";
    }

    public static String getRenameGroupUrl() {
        return buildUrl("course/renameGroup");
    }

    public static String getSaveGroupOrderUrl() {
        return buildUrl("course/saveGroupOrder");
    }

    public static String getSearchUrl(String courseId, String keyword, int start, int size,
            int limit, String type, String enc, int sort) {
        // keyword and enc go to buildUrl unchanged, unlike getTaskListUrl, which runs its keyword
        // through Uri.encode; start, size, limit and sort are ints.
        return buildUrl("course/search", "courseId", courseId, "keyword", keyword, "start", start,
                "size", size, "limit", limit, "type", type, "enc", enc, "sort", sort);
    }

    public static String getSelectPersonUrl() {
        return getBaseUrl() + "/course/selectPerson?courseId=%s&clazzId=%s&role=%s&puid=%s&keyword=%s&type=%s";
    }

    public static String getSignInUrl() {
        // Slots: courseId, clazzId, puid, type, role; type comes before role.
        return getBaseUrl() + "/course/signIn?courseId=%s&clazzId=%s&puid=%s&type=%s&role=%s";
    }

    public static String getSortCoursePlanUrl() {
        return buildUrl("course/sortCoursePlan");
    }

    public static String getSyncTaskUrl(String courseId, String puid, String clazzId) {
        return buildUrl("course/syncTask", "courseId", courseId, "puid", puid, "clazzId", clazzId);
    }

    public static String getTaskCountUrl(String courseId, String puid, String clazzId) {
        return buildUrl("course/taskCount", "courseId", courseId, "puid", puid, "clazzId", clazzId);
    }

    public static String getTaskDetailUrl(int aid) {
        // aid is an int here, while the deleteTask template takes aid as a formatted slot.
        return buildUrl("course/taskDetail", "aid", aid);
    }

    public static String getTaskListUrl(String courseId, String clazzId, String puid,
            String keyword, String status) {
        // keyword goes through Uri.encode before buildUrl, like kw in the student search.
        return buildUrl("course/taskList", "courseId", courseId, "clazzId", clazzId, "puid", puid,
                "keyword", Uri.encode(keyword), "status", status);
    }

    public static String getTestMissionUrl() {
        // Three slots: courseId, clazzId, puid; CourseApi.getTestMissionUrl hands out this
        // template.
        return getBaseUrl() + "/course/testMission?courseId=%s&clazzId=%s&puid=%s";
    }

    public static String getThesisUrl() {
        return getBaseUrl() + "/course/thesis?courseId=%s&clazzId=%s&role=%s&puid=%s&keyword=%s";
    }

    public static String getVideoInfoUrl() {
        // CourseApi.fetchSubtitle fills mid; the reply body is used as the subtitle text unless it
        // carries an errorCode.
        return getBaseUrl() + "/course/videoInfo?mid=%s";
    }

    public static String getVoteQuestionUrl() {
        // Six slots: courseId, clazzId, puid, uid, type, role; it is the only template taking both
        // puid and uid.
        return getBaseUrl() + "/course/voteQuestion?courseId=%s&clazzId=%s&puid=%s&uid=%s&type=%s&role=%s";
    }

    public static String getWebViewerUrl() {
        // One slot, courseId, as in getCourseQaUrl and getQuestionsUrl.
        return getBaseUrl() + "/course/webViewer?courseId=%s";
    }

    public static String getWifiPunchUrl() {
        // Another path-only address with no query.
        return buildUrl("course/wifiPunch");
    }
}
