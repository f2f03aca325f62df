package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.buildUrl;

/**
 * The page of one chapter (knowledge) of a course that a web page links to, on the same host
 * setting as {@link com.elnoren.mobile.ApiUrls}.
 */
public class CourseUrls {

    public static String getKnowledgeUrl(String clazzId, String courseId, String knowledgeId, int num,
                                         int type, String isTeacher) {
        // This uses the same path as ApiUrls.getKnowledgeUrl but different parameters: num and
        // type are ints, and isTeacher is passed as the given string.
        return buildUrl("course/knowledge", "clazzId", clazzId, "courseId", courseId, "knowledgeId",
                knowledgeId, "num", num, "type", type, "isTeacher", isTeacher);
    }
}
