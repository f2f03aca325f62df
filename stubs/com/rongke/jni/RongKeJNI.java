// Stands in for the call/meeting SDK's native media engine (RongKeJNI). No audio or video flows:
// a register is accepted, an offer joins the room (the call is answered), and a hangup ends it.
// Each is reported to the listener as the engine's JSON events, a moment later on the engine's
// own thread: 0 = register {"id","reply"}, 1 = call state {"activity" 4 answered / 0 hung up, "callNo"},
// 4 = a member's state in the room, as the server changed it.
package com.rongke.jni;

import android.content.Context;

import org.webrtc.SurfaceViewRenderer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RongKeJNI {
    public interface StatusListener {
        void onEvent(int eventType, String content);
    }

    private static RongKeJNI instance;
    private final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rongke-engine");
        t.setDaemon(true);
        return t;
    });
    private StatusListener listener;
    private int lastRegisterId;
    private int lastCallNo;
    private volatile int currentCallNo = -1;
    private volatile boolean registered;

    public static synchronized RongKeJNI getInstance() {
        if (instance == null) {
            instance = new RongKeJNI();
        }
        return instance;
    }

    public void changeListener(StatusListener listener, Context context) {
        this.listener = listener;
    }

    public void initMediaServer(String iceServer, String authName, String authPassword) {
    }

    public void rkcall_media_rtcp(boolean on) {
    }

    public void setcallerid(String name, String number) {
    }

    public void rkcall_Stream_Control(int control) {
    }

    public void setVideoDisplay(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
    }

    public void ConfigVideo(int camera, int width, int height, int fps) {
    }

    public void SetCamera(int callNo, int camera, int facing) {
    }

    public int getCurrentCallno() {
        return currentCallNo;
    }

    /** Registers with the media server at address; the reply (0 = accepted) follows as event 0. */
    public synchronized int register(String sessionId, String user, String pwd, String address) {
        final int id = ++lastRegisterId;
        registered = true;
        post(0, "{\"id\":" + id + ",\"reply\":0}");
        return id;
    }

    /** Joins the room registered with: the call is answered (event 1, activity 4). */
    public synchronized void createOffer(boolean video) {
        if (!registered) {
            return;
        }
        currentCallNo = ++lastCallNo;
        post(1, "{\"activity\":4,\"callNo\":" + currentCallNo + "}");
    }

    /** Ends the call or the register under way (event 1, activity 0). */
    public synchronized void hangup(int callNo) {
        if (!registered && currentCallNo < 0) {
            return;
        }
        int ended = currentCallNo < 0 ? callNo : currentCallNo;
        registered = false;
        currentCallNo = -1;
        post(1, "{\"activity\":0,\"callNo\":" + ended + "}");
    }

    /**
     * The media server tells the room that a member's state changed (event 4, "CNF" info with the
     * member in field 4 and the engine's member code in field 5: 2 left, 3/4 audio on/off, 5/6
     * video off/on). Only while a call is on.
     */
    public void memberState(String user, int state) {
        if (currentCallNo >= 0) {
            post(4, "{\"info\":\"CNF " + currentCallNo + " 0 0 " + user + " " + state + "\"}");
        }
    }

    private void post(final int type, final String json) {
        final StatusListener target = listener;
        if (target == null) {
            return;
        }
        engine.schedule(() -> target.onEvent(type, json), 100, TimeUnit.MILLISECONDS);
    }
}
