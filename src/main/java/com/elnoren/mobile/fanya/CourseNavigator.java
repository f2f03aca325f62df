/*
 * Turns a JSON string describing a course into a Course and opens the matching course screen with
 * it as a Parcelable extra. The student path also builds a Clazz that wraps the course. Both paths
 * cut any "_fy_" prefix from ids. They also reset the shared CommonUrls domains to nulls unless
 * isMirror is 1. A JSON parse error is printed and no screen is opened.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.CommonUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.gartetor.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseNavigator {

    /**
     * Reads classid, courseid, bbsid, coursename, teacherfactor, imageUrl, isthirdaq and isMirror.
     * optString gives an empty string for a missing key, so absent fields arrive as "" rather than
     * null.
     */
    public static void openStudentCourse(Context mContext, String params) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject jobj = new JSONObject(params);
            //获取课程信息
            String classId = jobj.optString("classid");
            String courseId = jobj.optString("courseid");
            String bbsId = jobj.optString("bbsid");
            String courseName = jobj.optString("coursename");
            String teacherfactor = jobj.optString("teacherfactor");
            String imageurl = jobj.optString("imageUrl");
            int isThirdaq = jobj.optInt("isthirdaq");

            //设置classId相关信息
            clazz.id = classId;
            clazz.isthirdaq = isThirdaq;
            if (!StringUtil.isEmpty(classId)) {
                // An id such as "abc_fy_123" keeps only what follows the marker: the index is 3,
                // so substring(3 + 4) gives "123".
                int index = classId.indexOf("_fy_");
                if (index > -1) {
                    clazz.id = classId.substring(index + 4);
                    // A prefixed class id forces isthirdaq to 0, whatever the JSON said.
                    clazz.isthirdaq = 0;
                }
            }

            //设置bbsId相关信息
            clazz.bbsid = bbsId;

            //设置courseId相关信息
            course.id = courseId;
            if (!StringUtil.isEmpty(courseId)) {
                int index = courseId.indexOf("_fy_");
                if (index > -1) {
                    course.id = courseId.substring(index + 4);
                }
            }

            course.isMirror = jobj.optInt("isMirror", 0);
            // Any value but 1, including a missing key (default 0), calls CommonUrls.setDomains
            // with six nulls before the screen starts. This is static state, so it outlasts this
            // call.
            if (course.isMirror != 1) {
                CommonUrls.setDomains(null, null, null, null, null, null);
            }

            course.name = courseName;
            course.imageurl = imageurl;
            course.teacherfactor = teacherfactor;
            clazz.course = course;

            Intent intent = new Intent(mContext, StudentCourseActivity.class);
            // The student screen takes the class, with the course inside it, as a Parcelable
            // extra named "clazz".
            intent.putExtra("clazz", (Parcelable) clazz);
            mContext.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the regular teacher course screen, with the knowledge view off.
     */
    public static void openCourse(Context mContext, String courseInfo) {
        openCourseWithMode(mContext, courseInfo, false);
    }

    /**
     * Parses the same course fields as the student path but builds no Clazz. Either screen
     * receives the Course under the extra "course".
     */
    public static void openCourseWithMode(Context mContext, String courseInfo, boolean isShowKnowledge) {
        Course course = new Course();
        try {

            JSONObject jobj = new JSONObject(courseInfo);
            //获取课程信息
            String courseId = jobj.optString("courseid");
            String courseName = jobj.optString("coursename");
            String teacherfactor = jobj.optString("teacherfactor");
            String imageurl = jobj.optString("imageUrl");

            course.id = courseId;
            if (!StringUtil.isEmpty(courseId)) {
                int index = courseId.indexOf("_fy_");
                if (index > -1) {
                    course.id = courseId.substring(index + 4);
                }
            }

            course.isMirror = jobj.optInt("isMirror", 0);
            if (course.isMirror != 1) {
                CommonUrls.setDomains(null, null, null, null, null, null);
            }

            course.name = courseName;
            course.imageurl = imageurl;
            course.teacherfactor = teacherfactor;
            Intent intent;
            // isShowKnowledge only picks the target activity; the extras are the same for both.
            if (isShowKnowledge) {
                intent = new Intent(mContext, TeacherCourseKnowledgeActivity.class);
            } else {
                intent = new Intent(mContext, TeacherCourseActivity.class);
            }
            intent.putExtra("course", (Parcelable) course);
            mContext.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
