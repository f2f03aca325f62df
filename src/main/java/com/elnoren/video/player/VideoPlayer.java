/*
 * Wraps one IjkMediaPlayer for the player screen and keeps two int states beside it: state follows
 * loading (open sets 1, the prepared callback 2, an error or a failed open -1, onPlaybackComplete
 * 3) and playState follows the user's controls. The engine's callbacks update these fields before
 * they call the Listener. Position and duration read as 0 until the source is prepared. The played
 * position is captured just before stop or at completion, so it can still be read after the engine
 * stops.
 */
package com.elnoren.video.player;

import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player screen's engine: one source at a time through the ijkplayer engine, with the states
 * the screen asks about. getState: 0 idle, 1 preparing, 2 prepared, 3 completed, -1 failed.
 * getPlayState: 0 not started, 1 playing, 2 paused, 3 stopped.
 */
public class VideoPlayer {

    public interface Listener {
        void onPrepared();

        void onSeekComplete();

        void onCompletion();

        void onError();
    }

    private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    private int state;
    private int playState;
    private boolean seeking;
    private int playedPosition;

    public VideoPlayer(final Listener listener) {
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The field is set before the listener runs, so a start() called from onPrepared
                // already passes its state check.
                state = 2;
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                seeking = false;
                listener.onSeekComplete();
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Only forwards the event; state and playedPosition change only when the caller
                // then calls onPlaybackComplete.
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                state = -1;
                listener.onError();
                // Returning true marks the error as handled here.
                return true;
            }
        });
    }

    /** Opens path (a file or URL) and prepares it; the listener hears when it is ready. */
    public void open(String path, SurfaceHolder display) {
        // reset clears the previous source so the same engine can take a new one; if a step below
        // throws, state ends at -1 and playState stays 0.
        mediaPlayer.reset();
        state = 0;
        playState = 0;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(display);
            // state becomes 1 only after the source and display are set; prepareAsync returns at
            // once, and the prepared or error callback moves state on.
            state = 1;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            state = -1;
        }
    }

    public void setDisplay(SurfaceHolder display) {
        mediaPlayer.setDisplay(display);
    }

    public void start() {
        // Ignored unless prepared, so after completion (state 3) or a failure start does nothing
        // until open runs again.
        if (state == 2) {
            mediaPlayer.start();
            playState = 1;
        }
    }

    public void pause() {
        if (playState == 1) {
            mediaPlayer.pause();
            playState = 2;
        }
    }

    public void stop() {
        // The position is read before the engine stops, while getCurrentPosition can still reach
        // it; a second stop keeps the first captured value. playState becomes 3 even when nothing
        // was playing.
        if (state == 2 && playState != 3) {
            playedPosition = getCurrentPosition();
            mediaPlayer.stop();
        }
        playState = 3;
    }

    public void seekTo(int position) {
        // seeking stays true until the engine's seek-complete callback clears it.
        seeking = true;
        mediaPlayer.seekTo(position);
    }

    /** The user began to drag the position; progress stays put until the seek completes. */
    public void onSeekStart() {
        seeking = true;
    }

    public boolean isSeeking() {
        return seeking;
    }

    /** The video played to its end. */
    public void onPlaybackComplete() {
        // A prepared 90000 ms video gives playedPosition 90000; if state is not 2 or 3,
        // getDuration gives 0.
        playedPosition = getDuration();
        state = 3;
        playState = 3;
    }

    /** Where playback stopped or ended, ms. */
    public int getPlayedPosition() {
        return playedPosition;
    }

    public boolean isPlaying() {
        return playState == 1;
    }

    public int getState() {
        return state;
    }

    public int getPlayState() {
        return playState;
    }

    public int getCurrentPosition() {
        // The engine's long position is narrowed to int milliseconds; any other state gives 0.
        return state == 2 || state == 3 ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return state == 2 || state == 3 ? (int) mediaPlayer.getDuration() : 0;
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void release() {
        // The engine is reset before its native player is released; mediaPlayer is final, so this
        // object has no engine to open afterwards.
        mediaPlayer.reset();
        mediaPlayer.release();
    }
}
