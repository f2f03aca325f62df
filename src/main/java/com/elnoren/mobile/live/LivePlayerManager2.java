package com.elnoren.mobile.live;

import com.elnoren.mobile.user.UserInfo;

/**
 * The player of the replay view: a LivePlayerManager of its own, whose flags the replay view
 * names differently (active, user paused, restarting, should release).
 */
public class LivePlayerManager2 extends LivePlayerManager {

    /**
     * A static field of this class, so this instance is separate from the one LivePlayerManager
     * keeps.
     */
    private static LivePlayerManager2 instance;

    private boolean prepared;

    /**
     * Synchronized so two threads asking at the same time cannot create two instances.
     */
    public static synchronized LivePlayerManager2 getInstance() {
        if (instance == null) {
            instance = new LivePlayerManager2();
        }
        return instance;
    }

    public boolean isActive() {
        return isStarted();
    }

    public void setActive(boolean active) {
        setStarted(active);
    }

    public boolean isUserPaused() {
        return isPaused();
    }

    public void setUserPaused(boolean userPaused) {
        setPaused(userPaused);
    }

    public void setRestarting(boolean restarting) {
        setReloading(restarting);
    }

    public boolean shouldRelease() {
        return isReleasable();
    }

    /**
     * isReplay reads false while this is unset.
     */
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /** The prepared source is a recording: it has a length, a live stream has none. */
    public boolean isReplay() {
        // False while unprepared or with no player, so a call during setup never reads a duration.
        return prepared && getPlayer() != null && getPlayer().getDuration() > 0;
    }

    /** The viewer's presence in the live's room, renewed while the replay plays. */
    public void reportPlayState(UserInfo userInfo, String streamName, String vdoid) {
        enterRoom(userInfo, streamName, vdoid);
    }
}
