package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.ui.StudentPPTActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat of a course class. It takes the class from "chatCourseInfo" and remembers it per chat
 * group for the session, so the chat opened again with only "imGroupName" still knows its course.
 * When the teacher locks the class's screens (command "CMD_LOCK_SCREEN" to the group), it opens
 * the locked lesson screen.
 */
public class CourseChatActivity extends ChattingActivity {

    /** The course of each chat group opened since login, by group id; cleared on logout. */
    public static final Map<String, ChatCourseInfo> sessionCache = new HashMap<>();

    protected ChatCourseInfo courseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A course in the intent replaces the cached one for this chat. Without one, the cached
        // course is used, which may be null.
        courseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        if (courseInfo != null) {
            // This must follow super.onCreate, since conversationId and titleView are read here.
            sessionCache.put(conversationId, courseInfo);
        } else {
            courseInfo = sessionCache.get(conversationId);
        }
        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.getCoursename())) {
            titleView.setText(courseInfo.getCoursename());
        }
        // The class's task list, in progress and finished.
        View missionsButton = findViewById(R.id.btnChatMissions);
        // The task list needs a course, so the button hides when none is known.
        missionsButton.setVisibility(courseInfo != null ? View.VISIBLE : View.GONE);
        missionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseChatActivity.this, CourseMissionListActivity.class)
                        .putExtra("chatCourseInfo", courseInfo));
            }
        });
    }

    /**
     * Every command message the client receives arrives here. Only a lock on this chat's group
     * opens the lesson screen.
     */
    private final EMMessageListener lockListener = new EMMessageListener() {
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if ("CMD_LOCK_SCREEN".equals(((EMCmdMessageBody) message.getBody()).action())
                        && conversationId.equals(message.getTo())) {
                    Intent intent = new Intent(CourseChatActivity.this, StudentPPTActivity.class);
                    // Missing attributes arrive as 0, and "clazzid" as null.
                    intent.putExtra("bsId", message.getIntAttribute("bsId", 0));
                    intent.putExtra("pptId", message.getIntAttribute("pptId", 0));
                    intent.putExtra("clazzid", message.getStringAttribute("clazzid", null));
                    intent.putExtra("sffxs", message.getIntAttribute("sffxs", 0));
                    intent.putExtra("sxs", message.getIntAttribute("sxs", 0));
                    intent.putExtra("toChatUsername", conversationId);
                    intent.putExtra("chatCourseInfo", courseInfo);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so a lock while the chat is
        // stopped opens nothing.
        EMClient.getInstance().chatManager().addMessageListener(lockListener);
    }

    @Override
    protected void onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(lockListener);
        super.onStop();
    }
}
