package com.elnoren.fanya.common.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.LessonActive;
import com.elnoren.fanya.common.model.User;
import com.elnoren.fanya.common.model.VideoTest;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;
import com.gartetor.util.FileDownloader;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.elnoren.mobile.ApiUrls.buildUrl;
import static com.elnoren.mobile.ApiUrls.getBaseUrl;

/**
 * Course requests. Replies are JSON {result, data, errorMsg}; one that carries an errorCode is
 * handed to the caller's CourseCallback (it shows the server's message) and counts as failed.
 * The calls block, so they run off the main thread.
 */
public class CourseApi {

    /**
     * Replies with an errorCode are passed here so the user sees the server's message.
     */
    public interface CourseCallback {
        /** A reply the user must see; success tells whether the request itself went through. */
        void onResult(JSONObject result, boolean success);
    }

    /** True when the reply carries an errorCode; the callback then gets it when notify is set. */
    public static boolean checkError(JSONObject json, Context context, boolean notify,
            CourseCallback callback) {
        // A missing errorCode or 0 means no error. A null reply is not reported here, so callers
        // must check null themselves.
        if (json == null || json.optInt("errorCode", 0) == 0) {
            return false;
        }
        // With notify off, the error still counts (true is returned) but nothing is shown.
        if (notify && callback != null) {
            // success is always true here: the request reached the server, and only the reply
            // reports the error.
            callback.onResult(json, true);
        }
        return true;
    }

    /** The course user of the bound course account JSON, or null without one. */
    public static User parseUser(String json, Context context) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            // Missing keys become empty strings, not null.
            user.userId = object.optString("uid");
            user.puid = object.optString("puid");
            user.name = object.optString("name");
            return user;
        } catch (JSONException e) {
            // Unreadable JSON returns null, the same as having no account.
            e.printStackTrace();
            return null;
        }
    }

    public static String getClazzListUrl() {
        return getBaseUrl() + "/course/clazzList?courseId=%s&keyword=%s&puid=%s";
    }

    public static String getClassUrl(String clazzId, String puid, String courseId) {
        return buildUrl("course/class", "clazzId", clazzId, "puid", puid, "courseId", courseId);
    }

    public static String getMissionListUrl(String courseId, String clazzId) {
        return buildUrl("course/missionList", "courseId", courseId, "clazzId", clazzId);
    }

    /** Callers append "status=%s" to change the state; alone it reads the state. */
    public static String getMissionStatusUrl() {
        return getBaseUrl() + "/course/missionStatus?";
    }

    public static String getVoteUrl() {
        return getBaseUrl() + "/course/vote?courseId=%s&clazzId=%s";
    }

    public static String getUploadPptUrl() {
        return ApiUrls.getPptUploadUrl();
    }

    public static String getTestMissionUrl() {
        return ApiUrls.getTestMissionUrl();
    }

    public static String getDatumUrl() {
        return ApiUrls.getDatumUrl();
    }

    public static String getKnowledgeUrl() {
        return ApiUrls.getKnowledgeUrl();
    }

    public static String getThesisUrl() {
        return ApiUrls.getThesisUrl();
    }

    public static String getMissionPptUrl() {
        return ApiUrls.getMissionPptUrl();
    }

    public static String getGradeUrl() {
        return ApiUrls.getGradeUrl();
    }

    public static String getGroupMissionUrl() {
        return ApiUrls.getGroupMissionUrl();
    }

    public static String getSelectPersonUrl() {
        return ApiUrls.getSelectPersonUrl();
    }

    public static String getPreemptiveAnswerUrl() {
        return ApiUrls.getPreemptiveAnswerUrl();
    }

    public static String getSignInUrl() {
        return ApiUrls.getSignInUrl();
    }

    public static String getVoteQuestionUrl() {
        return ApiUrls.getVoteQuestionUrl();
    }

    /** The activities of a class lesson; empty when the request fails. */
    public static List<LessonActive> getLessonActives(Context context, int bsId) {
        JSONObject json = fetchJson(String.format(ApiUrls.getLessonActiveListUrl(), bsId));
        // A null reply or a missing data array gives an empty list, never null. This call does not
        // pass through checkError.
        JSONArray data = json == null ? null : json.optJSONArray("data");
        if (data == null) {
            return new ArrayList<>();
        }
        return JsonParser.getGson().fromJson(data.toString(),
                new TypeToken<ArrayList<LessonActive>>() {
                }.getType());
    }

    /** The state of one lesson's current activity, or null. */
    public static LessonActive getActiveStatus(Context context, int bsId, String token,
            String clazzId) {
        JSONObject json = fetchJson(String.format(ApiUrls.getActiveStatusUrl(), bsId, token,
                clazzId));
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return data == null ? null : JsonParser.getGson().fromJson(data.toString(),
                LessonActive.class);
    }

    /** The reply naming the class of a course the user belongs to, as raw text. */
    public static String getClassId(Context context, String clazzId, String courseId,
            CourseCallback callback) {
        // The body is returned whether or not it carries an errorCode; the callback has already
        // shown any error.
        String body = FileDownloader.getString(buildUrl("course/classId", "clazzId", clazzId,
                "courseId", courseId, "deviceId", DeviceIdHelper.getDeviceId(context)));
        checkError(parse(body), context, true, callback);
        return body;
    }

    /** The teacher-side state of a course: the reply's top-level values by name. */
    public static Map<String, String> getTeacherStatus(Context context, Course course,
            CourseCallback callback) {
        Map<String, String> values = new HashMap<>();
        // course must not be null, because course.id is read unguarded.
        JSONObject json = fetchJson(buildUrl("course/teacherStatus", "courseId", course.id));
        if (json != null && !checkError(json, context, true, callback)) {
            // Every top-level key is copied, including result and errorMsg. Nested objects and
            // arrays are kept as their JSON text.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.optString(key));
            }
        }
        return values;
    }

    /** A class's data: status 1 and the class (with its course) on success, raw reply kept. */
    public static Result getClazzResult(Context context, Clazz clazz, String classId,
            CourseCallback callback) {
        Result result = new Result();
        // clazz must not be null. A class without a course sends an empty courseId.
        String body = FileDownloader.getString(buildUrl("course/clazz", "clazzId", clazz.id,
                "classId", classId, "courseId", clazz.course == null ? "" : clazz.course.id));
        // The raw body is kept before parsing, so a failed result still carries it.
        result.setRawData(body);
        JSONObject json = parse(body);
        // The request fails on an unparsable reply, on an errorCode, or when result is not 1.
        if (json == null || checkError(json, context, true, callback)
                || json.optInt("result", 0) != 1) {
            result.setStatus(0);
            // The message is null for an unparsable reply, and empty when errorMsg is missing.
            result.setMessage(json == null ? null : json.optString("errorMsg"));
            return result;
        }
        JSONObject data = json.optJSONObject("data");
        // With no data object, the caller's own clazz is returned as the loaded one.
        Clazz loaded = data == null ? clazz
                : JsonParser.getGson().fromJson(data.toString(), Clazz.class);
        // The reply may omit the course, so the caller's course is kept; loaded.course is then
        // never left null if the caller's clazz had one.
        if (loaded.course == null) {
            loaded.course = clazz.course;
        }
        result.setStatus(1);
        result.setData(loaded);
        return result;
    }

    /** The user's courses with their classes; empty when the request fails. */
    public static ArrayList<Course> loadCourses(Context context, CourseCallback callback) {
        JSONObject json = fetchJson(buildUrl("course/courses", "deviceId",
                DeviceIdHelper.getDeviceId(context)));
        JSONArray data = json == null || checkError(json, context, true, callback) ? null
                : json.optJSONArray("data");
        if (data == null) {
            return new ArrayList<>();
        }
        ArrayList<Course> courses = JsonParser.getGson().fromJson(data.toString(),
                new TypeToken<ArrayList<Course>>() {
                }.getType());
        // Each class is pointed back at its parent course object so later code can reach the
        // course from a class.
        for (Course course : courses) {
            if (course.clazzList != null) {
                for (Clazz clazz : course.clazzList) {
                    clazz.course = course;
                }
            }
        }
        return courses;
    }

    /** One class of the selected course in detail, or null. */
    public static Clazz loadClazzDetail(Context context, String clazzId, CourseCallback callback,
            Course selectedCourse) {
        JSONObject json = fetchJson(buildUrl("course/clazzDetail", "clazzId", clazzId,
                "courseId", selectedCourse == null ? "" : selectedCourse.id));
        JSONObject data = json == null || checkError(json, context, true, callback) ? null
                : json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        Clazz clazz = JsonParser.getGson().fromJson(data.toString(), Clazz.class);
        // The course is always replaced by selectedCourse, even when that is null.
        clazz.course = selectedCourse;
        return clazz;
    }

    /** A video's subtitle text, or null. */
    public static String fetchSubtitle(Context context, String mid, CourseCallback callback) {
        String body = FileDownloader.getString(String.format(ApiUrls.getVideoInfoUrl(), mid));
        // This returns null on an errorCode. Otherwise the body is returned as is, even when it is
        // not JSON.
        return checkError(parse(body), context, true, callback) ? null : body;
    }

    /** The questions of a video; result false when the request fails. */
    public static TDataListOld<VideoTest> fetchVideoTests(Context context, String url,
            CourseCallback callback) {
        TDataListOld<VideoTest> tests = new TDataListOld<>();
        JSONObject json = fetchJson(url);
        JSONArray data = json == null || checkError(json, context, true, callback) ? null
                : json.optJSONArray("data");
        // The result is false for a null reply, an errorCode, or a missing data array.
        tests.setResult(data != null);
        if (data != null) {
            tests.setData(JsonParser.getGson().<ArrayList<VideoTest>>fromJson(data.toString(),
                    new TypeToken<ArrayList<VideoTest>>() {
                    }.getType()));
        }
        return tests;
    }

    /** Sends an answer to a video question; returns the reply text. */
    public static String submitAnswer(Context context, String url, String answer, String classId,
            CourseCallback callback) {
        // The joiner depends on whether url already has a query: "a?x=1" gets "&answerContent=…",
        // while "a" gets "?answerContent=…". Only the answer is encoded.
        String body = FileDownloader.getString(url + (url.contains("?") ? "&" : "?")
                + "answerContent=" + Uri.encode(answer) + "&classid=" + classId);
        return checkError(parse(body), context, true, callback) ? null : body;
    }

    private static JSONObject fetchJson(String url) {
        return parse(FileDownloader.getString(url));
    }

    private static JSONObject parse(String body) {
        // An empty body and invalid JSON both give null, so callers cannot tell a failed download
        // from a bad reply.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
