package com.elnoren.mobile.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.VoiceCallActivity;

/**
 * Starts chats with a person from outside the chat screens.
 */
public class ChatLauncher {

    /** Places a voice call to the chat user on the call screen, which runs it. */
    public static void startVoiceChat(Context context, String uid) {
        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.putExtra("username", uid);
        // false marks the call as outgoing.
        intent.putExtra("isComingCall", false);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
