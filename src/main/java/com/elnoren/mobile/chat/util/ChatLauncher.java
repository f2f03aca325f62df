package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMServiceNotReadyException;

/**
 * Starts chats with a person from outside the chat screens.
 */
public class ChatLauncher {

    /** Places a voice call to the chat user; tells the user when the call service refuses it. */
    public static void startVoiceChat(Context context, String uid) {
        try {
            EMClient.getInstance().callManager().makeVoiceCall(uid);
        } catch (EMServiceNotReadyException e) {
            ToastUtils2.showToast(context, "无法发起语音通话");
        }
    }
}
