/*
 * Handles CC replay SDK events by ignoring chat messages and logging exceptions;
 * LocalReplayChatListener inherits this behavior unchanged.
 */
package com.elnoren.mobile.classicalcourse;

import android.util.Log;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/**
 * Events of a replay; errors are logged.
 */
public class RemoteReplayChatListener implements DWLiveReplayListener {

    @Override
    public void onChatMessage(TreeSet<ReplayChatMsg> messages) {
    }

    @Override
    public void onException(DWLiveException e) {
        // Logged under tag "cc" with the full stack trace; playback is not stopped here.
        Log.e("cc", Log.getStackTraceString(e));
    }
}
