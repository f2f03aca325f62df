package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the intents that open a topic of a group on TopicBodyActivity; the topic is handed over
 * in the "args" bundle.
 */
public class TopicOpener {

    public static Intent getTopicIntent(Context context, String groupId, String groupBBSId,
            String groupName, int topicId) {
        Intent intent = new Intent(context, TopicBodyActivity.class);
        // Both entry points put the same four keys in "args", so the topic screen reads them the
        // same way on either path.
        intent.putExtra("args", topicArgs(groupId, groupBBSId, groupName, topicId));
        return intent;
    }

    /**
     * Opens the topic of a class task (from 2, a course), passing on the class, course, task id
     * and task status.
     */
    public static void openTopic(Context context, String groupId, String groupBBSId,
            String groupName, int topicId, String clazzId, String courseId, int aid, int status) {
        Bundle args = topicArgs(groupId, groupBBSId, groupName, topicId);
        // getTopicIntent puts no "from" key, so only this route carries the class-task fields.
        args.putInt("from", 2);
        args.putString("clazzId", clazzId);
        args.putString("courseId", courseId);
        args.putInt("aid", aid);
        args.putInt("status", status);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context must be an activity.
        context.startActivity(intent);
    }

    private static Bundle topicArgs(String groupId, String groupBBSId, String groupName,
            int topicId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupBBSId", groupBBSId);
        args.putString("groupName", groupName);
        args.putInt("topicId", topicId);
        return args;
    }
}
