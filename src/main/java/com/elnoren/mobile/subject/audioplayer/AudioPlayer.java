/*
 * Plays one audio stream at a time through a single shared instance. play works out a path from
 * the source, and for the cloud disk source it prefers the current file's local copy over its
 * download URL. It then releases any previous MediaPlayer and prepares a new one asynchronously,
 * starting playback when it is ready; stop releases the player.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.CloudDiskManager;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.util.ToastUtils2;

import java.io.IOException;

/**
 * Plays the current audio of a source: source 3 is the file the cloud disk manager opened last,
 * from its downloaded copy when there is one, else from its download address.
 */
public class AudioPlayer {

    /**
     * The only source play handles; any other value finds no path and shows the no-audio toast.
     */
    public static final int SOURCE_CLOUD_DISK = 3;

    private static AudioPlayer instance;

    private MediaPlayer player;

    /**
     * Synchronized lazy creation, so every caller shares one player.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void play(Context context, int source) {
        String path = null;
        if (source == SOURCE_CLOUD_DISK) {
            CloudDiskFile1 file = CloudDiskManager.getInstance().getCurrentFile();
            if (file != null) {
                // An empty local path falls back to the download URL, which may itself be empty.
                path = !TextUtils.isEmpty(file.getLocal_path()) ? file.getLocal_path() : file.getDownUrl();
            }
        }
        if (TextUtils.isEmpty(path)) {
            ToastUtils2.showToast(context, "没有可播放的音频");
            return;
        }
        // Releasing the old player first means two streams never play at once.
        stop();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync returns at once; playback begins only when this listener fires.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // On failure the half-set-up player is released and the field cleared, so a later stop
            // does nothing.
            stop();
            ToastUtils2.showToast(context, "音频播放失败");
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
