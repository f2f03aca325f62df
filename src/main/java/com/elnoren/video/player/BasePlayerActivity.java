package com.elnoren.video.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.video.R;
import com.elnoren.video.database.PlayListManager;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.DocumentMode;

import java.util.Locale;

/**
 * The video player screen: a surface, a loading view, subtitles and a control bar (back, play or
 * pause, forward, the position bar) over {@link VideoPlayer}. A subclass fills playListBean in
 * setupPlayer and sends message MSG_PLAY to play it (online from its remote URL in playMode 1,
 * from its local path in playMode 0), from its current play time when seekPending. Positions are in
 * ms. Where fastForwardEnabled is false, the position can't be moved past headOffsetMillis (the
 * furthest point reached). Each hook below is called by this class and may be extended.
 */
public abstract class BasePlayerActivity extends FragmentActivity {

    protected static final int MSG_PROGRESS = 1;
    protected static final int MSG_HIDE_OVERLAYS = 2;
    protected static final int MSG_PLAY = 3;
    /**
     * Prev and next move the position by 10 s.
     */
    private static final int STEP = 10 * 1000;

    protected VideoPlayer player;
    protected SSVideoPlayListBean playListBean;
    /**
     * Each screen has its own manager, but they all read and write one static list.
     */
    protected PlayListManager playListManager = new PlayListManager();
    protected int startPosition;
    protected boolean seekPending;
    protected int playMode;
    /** A drag or seek is under way: progress is not handled. */
    protected boolean isBusy;
    /**
     * In ms.
     */
    protected int headOffsetMillis;
    protected boolean fastForwardEnabled = true;
    /** The subclass's check for a slow line is off. */
    protected boolean networkCheckPaused;
    protected View loadingView;
    protected TextView subtitleView;
    protected View controlBar;
    protected Handler playerHandler;

    /**
     * Online by default. setDocumentMode(DOCUMENT_MODE_LOCAL) forces the local path whatever
     * playMode is.
     */
    private int documentMode = DocumentMode.DOCUMENT_MODE_ONLINE;
    private SurfaceHolder surfaceHolder;
    private Button playButton;
    private Button prevButton;
    private Button nextButton;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        loadingView = findViewById(R.id.pb_loading);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        controlBar = findViewById(R.id.ll_control_bar);
        statusView = (TextView) findViewById(R.id.tv_video_status);
        playButton = (Button) findViewById(R.id.btn_play);
        prevButton = (Button) findViewById(R.id.btn_prev);
        nextButton = (Button) findViewById(R.id.btn_next);
        seekBar = (SeekBar) findViewById(R.id.sb_progress);
        timeView = (TextView) findViewById(R.id.tv_time);
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                // The surface is created after onCreate returns, when player already exists. The
                // display is handed over again each time the surface is remade, such as on return
                // from the background.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                // The player must let go of the surface before it is destroyed.
                player.setDisplay(null);
            }
        });
        // Uses the main looper so every message handler runs on the UI thread and can touch views.
        playerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PROGRESS) {
                    onProgressTick();
                } else if (msg.what == MSG_HIDE_OVERLAYS) {
                    hideOverlays(0);
                } else if (msg.what == MSG_PLAY) {
                    play();
                }
            }
        };
        player = new VideoPlayer(new VideoPlayer.Listener() {
            @Override
            public void onPrepared() {
                onPlaybackLoaded();
            }

            @Override
            public void onSeekComplete() {
                BasePlayerActivity.this.onSeekComplete();
            }

            @Override
            public void onCompletion() {
                // Stops the ticker once the video has ended.
                playerHandler.removeMessages(MSG_PROGRESS);
                onPlaybackEnded();
            }

            @Override
            public void onError() {
                // The player is now in state -1 and start() does nothing. Another MSG_PLAY is
                // needed to load the video again.
                loadingView.setVisibility(View.GONE);
                onStatusChanged(getString(R.string.please_check_network));
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moveTo clamps the result. At 5 s, back gives 0.
                moveTo(player.getCurrentPosition() - STEP);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(player.getCurrentPosition() + STEP);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Sets isBusy so progress ticks do not move the bar under the finger.
                onDragStart(player.getCurrentPosition());
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // onDragEnd gets the clamped target, which can differ from where the bar was
                // dropped. The next update moves the bar there.
                onDragEnd(moveTo(bar.getProgress()));
            }
        });
    }

    /** Fills playListBean and the settings of the video to play. */
    protected abstract void setupPlayer();

    protected void setDocumentMode(int mode) {
        documentMode = mode;
    }

    /** Hides the control bar now (timeout 0) or after timeout ms. */
    protected void hideOverlays(int timeout) {
        // Only one hide is ever pending, so each call restarts the countdown.
        playerHandler.removeMessages(MSG_HIDE_OVERLAYS);
        if (timeout > 0) {
            playerHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAYS, timeout);
        } else {
            controlBar.setVisibility(View.GONE);
        }
    }

    /** A tap shows the control bar for 5 s, or hides it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is consumed. Other touch events get the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controlBar.getVisibility() == View.VISIBLE) {
                hideOverlays(0);
            } else {
                controlBar.setVisibility(View.VISIBLE);
                hideOverlays(5000);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected View getPrevButton() {
        return prevButton;
    }

    protected View getNextButton() {
        return nextButton;
    }

    /** Where the play list's copy of this video stopped last time, ms. */
    protected int getResumePosition() {
        // playListBean must already be set by setupPlayer.
        return playListManager.getPosition(playListBean.getStrVideoId());
    }

    protected void clearSubtitle(String text) {
        subtitleView.setText(text);
        subtitleView.setVisibility(View.GONE);
    }

    private void play() {
        // The local path is used when playMode is 0 or the document mode is local. Otherwise the
        // remote URL is used.
        String path = playMode == 0 || documentMode == DocumentMode.DOCUMENT_MODE_LOCAL
                ? playListBean.getStrVideoLocalPath() : playListBean.getStrVideoRemoteUrl();
        loadingView.setVisibility(View.VISIBLE);
        // Stops the ticker of the previous source. onPlaybackLoaded starts it again.
        playerHandler.removeMessages(MSG_PROGRESS);
        // surfaceHolder is null before the surface exists. surfaceCreated then attaches the
        // display.
        player.open(path, surfaceHolder);
    }

    /** The source is ready: seeks to the start time when one is pending. Extend to start it. */
    public void onPlaybackLoaded() {
        loadingView.setVisibility(View.GONE);
        onStatusChanged("");
        // The bar's max is the duration in ms, so progress equals the position in ms.
        seekBar.setMax(player.getDuration());
        // The pending seek is used once. A later reload starts from 0 unless seekPending is set
        // again. A time of 0 needs no seek.
        if (seekPending) {
            seekPending = false;
            if (playListBean.getnCurrentPlayTime() > 0) {
                // Stays busy until onSeekComplete, so ticks never show the position from before
                // the seek.
                isBusy = true;
                player.seekTo(playListBean.getnCurrentPlayTime());
            }
        }
        // onProgressTick reschedules itself only while playing. If a subclass has not started
        // playback by then, the ticker stops after one run until resumePlayback restarts it.
        playerHandler.sendEmptyMessage(MSG_PROGRESS);
        hideOverlays(5000);
    }

    protected void onStatusChanged(String status) {
        statusView.setText(status);
    }

    /** Shows the position and the play state. */
    public void onPlayerUpdate() {
        int position = player.getCurrentPosition();
        seekBar.setProgress(position);
        timeView.setText(format(position) + "/" + format(player.getDuration()));
        // The label names the action a tap will take.
        playButton.setText(player.isPlaying() ? R.string.video_pause : R.string.video_play);
    }

    public void onPlayStateChanged(int state) {
        onPlayerUpdate();
    }

    protected void onDragStart(int dragPosition) {
        isBusy = true;
        playerHandler.removeMessages(MSG_HIDE_OVERLAYS);
    }

    protected void onDragEnd(int dragPosition) {
        isBusy = false;
        hideOverlays(5000);
    }

    /** The video played to its end. */
    public void onPlaybackEnded() {
        player.onPlaybackComplete();
        onPlayStateChanged(player.getPlayState());
    }

    /** Stops the video, keeping its position in the play list. */
    protected void onStopPlayback() {
        playerHandler.removeMessages(MSG_PROGRESS);
        player.stop();
        if (playListBean != null) {
            // After a prepared video is stopped, this is where it stopped. After the video ended,
            // it is the duration. For a video never prepared, it is the last stored value.
            playListBean.setnCurrentPlayTime(player.getPlayedPosition());
        }
    }

    protected void pausePlayback() {
        player.pause();
        // No ticks run while paused.
        playerHandler.removeMessages(MSG_PROGRESS);
        onPlayStateChanged(player.getPlayState());
    }

    protected void resumePlayback() {
        player.start();
        // Pending ticks are removed before one is sent, so only one ticker chain runs. Each resume
        // would otherwise add a chain.
        playerHandler.removeMessages(MSG_PROGRESS);
        playerHandler.sendEmptyMessage(MSG_PROGRESS);
        onPlayStateChanged(player.getPlayState());
    }

    protected void onSeekComplete() {
        isBusy = false;
        onPlayerUpdate();
    }

    /** Called each second while the video plays. */
    public void onProgressChanged(int currentPos) {
        onPlayerUpdate();
    }

    private void onProgressTick() {
        // Skipped during a seek or drag so the bar does not jump back to the old position.
        if (player.isPlaying() && !player.isSeeking() && !isBusy) {
            onProgressChanged(player.getCurrentPosition());
        }
        if (player.isPlaying()) {
            // Reschedules only while playing. Pausing or reaching the end lets the chain stop.
            playerHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        }
    }

    /** Seeks to position, within the video and, without fast-forward, the furthest point reached. */
    private int moveTo(int position) {
        // For example, 95 s plus 10 s on a 100 s video gives 100 s. Before preparation the
        // duration is 0, so the target is always 0.
        int target = Math.max(0, Math.min(position, player.getDuration()));
        // Only forward moves are limited. With headOffsetMillis at 30 000, a request for 45 000
        // gives 30 000.
        if (!fastForwardEnabled && target > headOffsetMillis) {
            target = headOffsetMillis;
        }
        player.seekTo(target);
        return target;
    }

    private static String format(int millis) {
        // Minutes do not wrap into hours, so 3 725 000 ms shows as "62:05". Locale.US keeps the
        // digits ASCII.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDestroy() {
        // Clears pending ticks, hides and plays so none of them reaches the player after release.
        playerHandler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }
}
