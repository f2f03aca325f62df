// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The live-room client, run as a room on this machine: a login with a user and room id enters
 * that room, start(Surface) plays the room's stream through the player and hands over the chat
 * history, and a public chat message goes into the room's history and back to the listener, as
 * the room broadcasts it to everyone in it. Each message keeps its second from the start of the
 * room, which DWLiveReplay plays back.
 */
public class DWLive {

    /** State of the room's stream. */
    public enum PlayStatus {
        PLAYING, PREPARING
    }

    /** Where the room's stream is played from; the CC stream host is blanked. */
    public static final String STREAM_URL = "rtmp://cc-live.example/live/";

    private static final DWLive INSTANCE = new DWLive();
    /** Chat of each room, by room id, kept for its replay. */
    static final Map<String, List<ChatMessage>> ROOM_CHAT = new HashMap<>();
    static final Map<String, Long> ROOM_START = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DWLiveLoginListener loginListener;
    private LoginInfo loginInfo;
    private boolean secure;
    private DWLiveListener listener;
    private DWLivePlayer player;

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public void setDWLiveLoginParams(DWLiveLoginListener listener, LoginInfo loginInfo) {
        this.loginListener = listener;
        this.loginInfo = loginInfo;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /** Enters the room of the login info; a user or room id that is missing is refused. */
    public void startLogin() {
        if (isEmpty(loginInfo.getUserId()) || isEmpty(loginInfo.getRoomId())) {
            loginListener.onException(new DWLiveException("userId and roomId are required"));
            return;
        }
        if (!ROOM_START.containsKey(loginInfo.getRoomId())) {
            ROOM_START.put(loginInfo.getRoomId(), System.currentTimeMillis());
            ROOM_CHAT.put(loginInfo.getRoomId(), new ArrayList<ChatMessage>());
        }
        loginListener.onLogin(new TemplateInfo(), new Viewer(), new RoomInfo(), new PublishInfo());
    }

    public void setDWLivePlayParams(DWLiveListener listener, Context context, DocView docView, DWLivePlayer player) {
        this.listener = listener;
        this.player = player;
    }

    /** Plays the room's stream on the surface, then reports the status, history and viewers. */
    public void start(Surface surface) {
        final String roomId = loginInfo.getRoomId();
        try {
            player.reset();
            player.setSurface(surface);
            player.setDataSource(STREAM_URL + roomId);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onException(new DWLiveException(String.valueOf(e.getMessage())));
        }
        listener.onLiveStatus(PlayStatus.PLAYING);
        listener.onHistoryChatMessage(new ArrayList<>(ROOM_CHAT.get(roomId)));
        listener.onUserCountMessage(1);
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void onDestroy() {
        listener = null;
        player = null;
    }

    public void sendPublicChatMsg(String message) {
        if (loginInfo == null || isEmpty(message)) {
            return;
        }
        String roomId = loginInfo.getRoomId();
        int second = (int) ((System.currentTimeMillis() - ROOM_START.get(roomId)) / 1000);
        final ChatMessage chatMessage = new ChatMessage(loginInfo.getViewerName(), message, second);
        ROOM_CHAT.get(roomId).add(chatMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPublicChatMessage(chatMessage);
                }
            }
        });
    }

    /** The chat a room recorded, for its replay. */
    public static TreeSet<ReplayChatMsg> getRecordedChat(String roomId) {
        TreeSet<ReplayChatMsg> messages = new TreeSet<>();
        List<ChatMessage> chat = ROOM_CHAT.get(roomId);
        for (int i = 0; chat != null && i < chat.size(); i++) {
            ChatMessage m = chat.get(i);
            messages.add(new ReplayChatMsg(m.getUserName(), m.getMessage(), m.getTime(), i));
        }
        return messages;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
