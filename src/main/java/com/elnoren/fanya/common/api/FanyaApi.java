package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.buildUrl;

/**
 * Course-side server calls of the task group picker.
 */
public class FanyaApi {

    /** Creates a task group of a course (posted: courseId, puid, name). */
    public static String getCreateGroupUrl() {
        // The URL carries no query, because the fields are posted.
        return buildUrl("course/createGroup");
    }
}
