package com.elnoren.mobile.group.topic;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.gartetor.common.JsonParser;

/**
 * Request parameters of topic screens.
 */
public class TopicUtils {

    /**
     * The course part of a request for the given kind of item (3: a folder): the course class as
     * JSON, or null, which leaves the parameter empty, for a group that is not a course's.
     */
    public static String buildCourseParams(CourseGroupClassItem item, int type) {
        // A null item gives null; otherwise the item serialized as JSON by the shared Gson.
        return item == null ? null : JsonParser.getGson().toJson(item);
    }
}
