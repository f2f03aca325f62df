package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.buildUrl;

/**
 * Course data URLs, on the same host setting as {@link com.elnoren.mobile.ApiUrls}.
 */
public class CourseApiUrls {

    /** POST courseId, rootId (the folder) and dataStr (the picks' JSON under "selectInfo"). */
    public static String getAddCourseDataUrl() {
        // The URL has no query; all three values go in the POST body.
        return buildUrl("course/addCourseData");
    }
}
