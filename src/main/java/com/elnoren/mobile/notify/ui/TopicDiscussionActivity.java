package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Creates or edits a topic discussion: a notice tagged "topicDiscuss". It is written in the notice
 * editor, so this screen hands its extras on to CreateNoticeActivity2 (named by string while the
 * editor is not in the build) and passes the editor's result back to its own caller.
 */
public class TopicDiscussionActivity extends Activity {

    /** The label of a topic discussion attachment. */
    public static final String TITLE = "话题讨论";
    /** The kind shown on a topic discussion's detail page. */
    public static final String TYPE_NAME = "话题讨论";

    private static final String EDITOR_CLASS = "com.elnoren.mobile.notify.ui.CreateNoticeActivity2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's intent is copied, so every extra it carried reaches the editor unchanged.
        Intent intent = new Intent(getIntent());
        intent.setClassName(this, EDITOR_CLASS);
        // This is set after the copy, so it replaces any "tag" the caller passed.
        intent.putExtra("tag", "topicDiscuss");
        // With this flag the editor's setResult goes straight to this screen's caller. That only
        // works because the editor is started with startActivity rather than for a result, and
        // this screen finishes at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
