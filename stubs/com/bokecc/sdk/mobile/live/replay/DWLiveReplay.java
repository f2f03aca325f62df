// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The replay client of the rooms DWLive runs on this machine: a login with a user, room and
 * record id opens that recording, start(Surface) plays it through the player and hands over the
 * chat the room recorded, each message at its second.
 */
public class DWLiveReplay {

    /** Where recordings are played from; the CC record host is blanked. */
    public static final String RECORD_URL = "https://cc-record.example/replay/";

    private static final DWLiveReplay INSTANCE = new DWLiveReplay();

    private DWLiveReplayLoginListener loginListener;
    private ReplayLoginInfo loginInfo;
    private boolean secure;
    private DWLiveReplayListener listener;
    private IjkMediaPlayer player;

    public static DWLiveReplay getInstance() {
        return INSTANCE;
    }

    public void setLoginParams(DWLiveReplayLoginListener listener, ReplayLoginInfo loginInfo) {
        this.loginListener = listener;
        this.loginInfo = loginInfo;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /** Opens the recording; a user, room or record id that is missing is refused. */
    public void startLogin() {
        if (isEmpty(loginInfo.getUserId()) || isEmpty(loginInfo.getRoomId()) || isEmpty(loginInfo.getRecordId())) {
            loginListener.onException(new DWLiveException("userId, roomId and recordId are required"));
            return;
        }
        loginListener.onLogin(new TemplateInfo());
    }

    public void setReplayParams(DWLiveReplayListener listener, Context context, IjkMediaPlayer player, DocView docView) {
        this.listener = listener;
        this.player = player;
    }

    public void start(Surface surface) {
        play(player, surface, RECORD_URL + loginInfo.getRecordId(), listener);
        listener.onChatMessage(DWLive.getRecordedChat(loginInfo.getRoomId()));
    }

    static void play(IjkMediaPlayer player, Surface surface, String source, DWLiveReplayListener listener) {
        try {
            player.reset();
            player.setSurface(surface);
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onException(new DWLiveException(String.valueOf(e.getMessage())));
        }
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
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

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
