package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat of a course class. It takes the class from "chatCourseInfo" and remembers it per chat
 * group for the session, so the chat opened again with only "imGroupName" still knows its course.
 */
public class CourseChatActivity extends ChattingActivity {

    /** The course of each chat group opened since login, by group id; cleared on logout. */
    public static final Map<String, ChatCourseInfo> sessionCache = new HashMap<>();

    protected ChatCourseInfo courseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        if (courseInfo != null) {
            sessionCache.put(conversationId, courseInfo);
        } else {
            courseInfo = sessionCache.get(conversationId);
        }
        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.getCoursename())) {
            titleView.setText(courseInfo.getCoursename());
        }
    }
}
