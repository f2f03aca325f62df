// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/**
 * Events of a replay, online or local: its recorded chat, and errors.
 */
public interface DWLiveReplayListener {

    void onChatMessage(TreeSet<ReplayChatMsg> messages);

    void onException(DWLiveException e);
}
