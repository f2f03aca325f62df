// Stand-in for the KSY live-video player SDK (com.ksyun.media.player), which can't be had: only
// the members the app calls.
package com.ksyun.media.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * The live and replay player, playing through android.media.MediaPlayer. A reload plays the
 * source again from the start (fast mode) or from the current position (accurate mode), and
 * reports MEDIA_INFO_RELOADED when it is ready.
 */
public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_FAST, KSY_RELOAD_MODE_ACCURATE
    }

    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private Surface surface;
    private int reloadPosition = -1;
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;

    public KSYMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (reloadPosition >= 0) {
                    player.seekTo(reloadPosition);
                    player.start();
                    reloadPosition = -1;
                    if (infoListener != null) {
                        infoListener.onInfo(KSYMediaPlayer.this, MEDIA_INFO_RELOADED, 0);
                    }
                } else if (preparedListener != null) {
                    preparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    /** Scaling of the video in its view; the stand-in keeps the view's size. */
    public void setVideoScalingMode(int mode) {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
        dataSource = null;
    }

    /** Resets the player, keeping its surface. */
    public void softReset() {
        reset();
        player.setSurface(surface);
    }

    public void reload(String path, boolean flushBuffer) {
        reload(path, flushBuffer, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /**
     * flushBuffer is ignored in this stub; in the SDK it decides whether buffered data is flushed
     * on reload.
     */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        int position = mode == KSYReloadMode.KSY_RELOAD_MODE_ACCURATE ? player.getCurrentPosition() : 0;
        try {
            softReset();
            setDataSource(path);
            reloadPosition = position;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reloadPosition = -1;
        }
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** The frame shown now; the stand-in decodes no frames, so a black frame of the video's size. */
    public Bitmap getScreenShot() {
        return Bitmap.createBitmap(Math.max(1, getVideoWidth()), Math.max(1, getVideoHeight()), Bitmap.Config.ARGB_8888);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(KSYMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(KSYMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        infoListener = listener;
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(KSYMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The SDK reports the stream's sample aspect ratio here; this stub always passes
                // 1:1, since android.media.MediaPlayer gives only width and height.
                listener.onVideoSizeChanged(KSYMediaPlayer.this, width, height, 1, 1);
            }
        });
    }
}
