package com.elnoren.mobile.live;

/**
 * Holds the player of the open live room. No live room can open in this build (the live SDK and
 * its LiveController are missing, see LiveHelper), so there is never a current player.
 */
public class LivePlayerManager {

    private static LivePlayerManager instance;

    private LivePlayer currentPlayer;

    public static synchronized LivePlayerManager getInstance() {
        if (instance == null) {
            instance = new LivePlayerManager();
        }
        return instance;
    }

    /** The player of the open room; null while none is open. */
    public LivePlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /** What other screens ask of the open room's player. */
    public interface LivePlayer {
        LiveParams getLiveParams();

        /** Plays another live in the open room. */
        void switchLive(LiveParams params, String subTitle) throws LiveException;
    }
}
