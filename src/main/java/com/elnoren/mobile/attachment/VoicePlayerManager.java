/*
 * Keeps one shared player for a list of voice attachments. play copies the list and starts at an
 * index, each finished track triggers the next one, and running past the end stops playback. Every
 * state change goes through setPlayState, which notifies all registered listeners, so play, pause,
 * stop and the player callbacks all use it to keep listeners in step. At most one MediaPlayer
 * exists at a time, since each new track releases the previous player first.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays voice attachments one after another with a MediaPlayer: a local file when the voice has
 * one, else the server's download of its objectId. Play state: 0 stopped, 1 playing, 2 paused.
 * Listeners hear of each change on the main thread.
 */
public class VoicePlayerManager {

    public interface PlayStateListener {
        void onPlayStateChanged();
    }

    private static VoicePlayerManager instance;

    private final List<PlayStateListener> listeners = new ArrayList<>();
    private List<Attachment> playlist = new ArrayList<>();
    /**
     * Position of the current track in playlist; it can equal the list size once playback has run
     * off the end.
     */
    private int index;
    private int playState;
    private MediaPlayer player;

    public static synchronized VoicePlayerManager getInstance() {
        if (instance == null) {
            instance = new VoicePlayerManager();
        }
        return instance;
    }

    public void addListener(PlayStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    /** Plays attachments from startIndex on; the one at startIndex resumes when it is paused. */
    public void play(Context context, List<Attachment> attachments, int startIndex) {
        // Resuming needs the very same attachment object (reference equality) at startIndex as the
        // paused one; an equal copy restarts from scratch instead.
        if (playState == 2 && startIndex < attachments.size() && attachments.get(startIndex) == getCurrentAttachment()) {
            player.start();
            setPlayState(1);
            return;
        }
        // The caller's list is copied, so later changes to it don't alter what plays next.
        playlist = new ArrayList<>(attachments);
        playAt(startIndex);
    }

    public void pause() {
        if (playState == 1) {
            player.pause();
            setPlayState(2);
        }
    }

    public void stop() {
        releasePlayer();
        setPlayState(0);
    }

    public Attachment getCurrentAttachment() {
        // Null when stopped, or once index has passed the last track.
        return playState == 0 || index >= playlist.size() ? null : playlist.get(index);
    }

    public int getPlayState() {
        return playState;
    }

    private void playAt(int position) {
        releasePlayer();
        index = position;
        // Example: with three attachments started at 1, completions move index to 2 and then to 3,
        // and 3 reaches this branch and stops.
        if (position >= playlist.size()) {
            setPlayState(0);
            return;
        }
        AttVoice voice = playlist.get(position).getAtt_voice();
        String source = voice == null ? null : !TextUtils.isEmpty(voice.getLocal_Path())
                ? voice.getLocal_Path() : ApiUrls.getDownloadUrl(voice.getObjectId());
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reads the index field at completion time; playAt set it when this track began.
                playAt(index + 1);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled; playback stops and the state goes to
                // 0 instead of moving on to the next track.
                stop();
                return true;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The state turns to 1 only once the asynchronous preparation finishes; until then
                // the previous state stays.
                setPlayState(1);
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A source that cannot be set or prepared stops the whole playlist rather than
            // skipping to the next item.
            stop();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setPlayState(int state) {
        playState = state;
        // Iterating a copy lets a listener add or remove itself from inside its callback;
        // listeners are told even when the state value is unchanged.
        for (PlayStateListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged();
        }
    }
}
