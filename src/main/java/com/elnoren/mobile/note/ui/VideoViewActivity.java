/*
 * Shows one video attachment full-screen, playing it with an IjkMediaPlayer drawn onto a
 * TextureRenderView, with a long-press menu to forward the video, upload it to a cloud folder or
 * save it to the gallery. onCreate resolves a path from the intent or, failing that, from the
 * attachment's AttVideo through AttVideoLoader, then refreshVideoView attaches the render view;
 * its onSurfaceCreated callback calls preparePlayer when no player exists. playerState holds the
 * player's real state, while playIntent holds the wanted one; the prepared, surface and lifecycle
 * callbacks share both to decide when to start. While progressUpdating is true, worker threads
 * poll the position into the seek bar. Saving to the gallery copies a local file, or downloads it
 * first and then repeats the save.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DialogManager;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.FileDownloader;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.clouddisk.CloudFileUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFolderListActivity;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.sync.AttVideoLoader;
import com.elnoren.mobile.widget.SectorProgressView;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.mobile.widget.media.render.VideoRenderCallback;
import com.elnoren.mobile.widget.media.render.VideoRenderTarget;
import com.gartetor.cache.FileCacheManager;
import com.gartetor.cache.ImageCache;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity is its own click and seek-bar listener, so onClick dispatches on view id and the
 * seek-bar callbacks move the player.
 */
public class VideoViewActivity extends AppBaseActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Matches the folder picker's result in onActivityResult to this activity's request.
     */
    private static final int CLOUD_FOLDER_REQUEST_CODE = 16537;

    /**
     * Intent extra key; when the extra is false, long-pressing the video does not open the options
     * menu.
     */
    public static final String SHOW_BOTTOM_PANEL_EXTRA = "show_bottom_panel";

    /**
     * Values for the video_type intent extra held in videoType; onCreate stores MODE_REMOTE after
     * reading the extra, whatever the extra said.
     */
    public static final int MODE_LOCAL = 0;

    public static final int MODE_REMOTE = 1;

    private TextView currentTimeText;

    private TextView totalTimeText;

    private SeekBar progressSeekBar;

    private String videoTitle;

    /**
     * Local file path or URL handed to the player; preparePlayer, forwardVideo, uploadToCloud and
     * downloadVideo each stop when it is empty or null.
     */
    private String videoPath = "";

    /**
     * Reset to 0 by resetPlaybackUi when playback completes.
     */
    protected int currentProgress = 0;

    /**
     * Loop flag for every polling thread started by startProgressUpdates; pause, completion, back
     * and restart clear it, and all running threads then stop.
     */
    private boolean progressUpdating;

    /**
     * Set when the play/pause button pauses; the next press then resumes in place instead of
     * seeking to 0 and starting another polling thread.
     */
    private boolean pausedByUser = false;

    /**
     * Created with the activity on the main thread; it receives the cover-hiding posts from
     * polling threads and the two-second load retries.
     */
    private Handler handler = new Handler();

    /**
     * Counts AttVideoLoader failures; after the twentieth, no more retries are scheduled.
     */
    private int retryCount = 0;

    private int videoType;

    private View uploadPanelView;

    private ProgressBar uploadProgressBar;

    private TextView uploadCloseButton;

    private TextView uploadProgressText;

    private View uploadingView;

    private View uploadSuccessView;

    private View uploadFailView;

    private TextView uploadFailReloadText;

    private ImageView coverImageView;

    private Attachment attachment;

    private AttVideoLoader attVideoLoader;

    private View downloadPanelView;

    private SectorProgressView downloadProgressView;

    /**
     * Latest buffering percentage from the player, set back to 0 for each new data source.
     */
    private int bufferPercent;

    /**
     * Video size and sample aspect ratio reported by the player; attachRenderView reapplies them
     * to the render view when they are positive.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Last surface size given to onSurfaceChanged; onPrepared compares it with the video size
     * before starting.
     */
    private int lastVideoWidth;

    private int lastVideoHeight;

    /**
     * Rotation taken from MEDIA_INFO_VIDEO_ROTATION_CHANGED so attachRenderView can reapply it.
     */
    private int videoRotation;

    private int videoSarNum;

    private int videoSarDen;

    /**
     * Seek requested while the player was not ready, applied in onPrepared or onSurfaceChanged; 0
     * means none, so a seek to 0 cannot be deferred.
     */
    private int pendingSeekPosition;

    /**
     * Read from the "transfer" extra; controls whether the forward entry shows in the options
     * popup.
     */
    private boolean transferEnabled;

    private boolean showBottomPanel;

    private IjkMediaPlayer mediaPlayer;

    private TextureRenderView renderView;

    private FrameLayout videoContainer;

    /**
     * Surface target received in onSurfaceCreated and cleared in onSurfaceDestroyed; preparePlayer
     * does nothing while it is null.
     */
    private VideoRenderTarget renderTarget;

    private ImageButton playPauseButton;

    private View loadingView;

    private PopupWindow optionsPopup;

    private Display display;

    private int screenWidth;

    private int screenHeight;

    /**
     * isPlayerReady treats ERROR, IDLE and PREPARING as not ready, and PREPARED, PLAYING, PAUSED
     * and COMPLETED as ready.
     */
    private static final int STATE_ERROR = -1;

    private static final int STATE_IDLE = 0;

    private static final int STATE_PREPARING = 1;

    private static final int STATE_PREPARED = 2;

    private static final int STATE_PLAYING = 3;

    private static final int STATE_PAUSED = 4;

    private static final int STATE_COMPLETED = 5;

    /**
     * Updated by preparePlayer, releasePlayer, startPlayer, onPause and the player listeners;
     * PAUSED is set only by onPause, which lets onResume resume only what onPause stopped.
     */
    private int playerState = STATE_IDLE;

    /**
     * Wanted state. It starts as IDLE, so a prepared player stays paused until the play button
     * calls start directly; startPlayer sets it to PLAYING even when the player is not ready.
     */
    private int playIntent = STATE_IDLE;

    /**
     * Set by downloadVideo; onBackPressed uses it to decide whether to cancel the download under
     * DOWNLOAD_TAG.
     */
    private FileDownloader downloader;

    /**
     * Wall-clock times recorded when preparation starts, when it completes, when a seek is issued
     * and when a seek completes.
     */
    private long prepareStartTime = 0;

    private long preparedTime = 0;

    private long lastSeekTime = 0;

    private long seekCompleteTime = 0;

    /**
     * Latest upload task; the upload panel's close button cancels it.
     */
    private CloudFileUploadTask cloudUploadTask;

    /**
     * Identifies this activity's download in FileDownloader's static isDownloading and cancel
     * calls and in every listener callback.
     */
    private static final String DOWNLOAD_TAG = "videofile";

    /**
     * Drives the upload panel: onStart shows the uploading row at zero, onProgress fills the bar,
     * and onResult switches to the success or failure row based on the server JSON.
     */
    private CloudFileUploadTask.UploadCallback uploadListener = new CloudFileUploadTask.UploadCallback() {

        @Override
        public void onStart() {
            uploadPanelView.setVisibility(View.VISIBLE);
            uploadingView.setVisibility(View.VISIBLE);
            uploadSuccessView.setVisibility(View.GONE);
            uploadFailView.setVisibility(View.GONE);

            uploadProgressBar.setProgress(0);
            uploadProgressText.setText("");
        }

        @Override
        public void onResult(Result result) {
            // On each early return the panel stays in its uploading state, since nothing hides it.
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            String rawData = result.getRawData();
            if (StringUtils2.isEmpty(rawData)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                // A missing "result" key reads as false and is shown as a failure.
                boolean rs = jsonObject.optBoolean("result");
                if (rs) {
                    uploadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);

                    // The success row stays visible for one second before the whole panel hides.
                    uploadPanelView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            uploadPanelView.setVisibility(View.GONE);
                        }
                    }, 1000);

                } else {
                    // The hide is only scheduled here; the failure row is shown at once by the
                    // lines below and stays for the one second.
                    uploadPanelView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            uploadPanelView.setVisibility(View.GONE);
                        }
                    }, 1000);

                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(int cursize, int total) {
            uploadProgressBar.setMax(total);
            uploadProgressBar.setProgress(cursize);

            // For example, 250 of 1000 gives 25.0 and the text "25%"; a total of 0 yields NaN or
            // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
            double percent = cursize * 1.0 / total * 100;
            uploadProgressText.setText((int) percent + "%");
        }
    };

    /**
     * Reads the intent extras, binds the layout and listeners, then picks a source: an explicit
     * path is played at once, an AttVideo file path is played next, and otherwise the cover is
     * shown while AttVideoLoader fetches the video.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local variable that shadows the field; it is copied into the field further down.
        String videoPath = getIntent().getStringExtra("attVideo_path");
        attachment = getIntent().getParcelableExtra("videoAttachment");
        videoType = getIntent().getIntExtra("video_type", MODE_LOCAL);

        transferEnabled = getIntent().getBooleanExtra("transfer", true);
        showBottomPanel = getIntent().getBooleanExtra(SHOW_BOTTOM_PANEL_EXTRA, true);

        videoType = MODE_REMOTE;
        attVideoLoader = new AttVideoLoader(this);

        setContentView(R.layout.view_attachment_video_play);

        renderView = findViewById(R.id.sv);
        videoContainer = findViewById(R.id.video_container);

        coverImageView = findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.pbLoading);
        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        currentTimeText = (TextView) findViewById(R.id.video_tv_current_time);
        totalTimeText = (TextView) findViewById(R.id.video_tv_total_time);
        progressSeekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        
        findViewById(R.id.ivBack).setOnClickListener(this);

        progressSeekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);

        // Stays disabled until updateProgress runs from onPrepared.
        playPauseButton.setEnabled(false);

        uploadPanelView = findViewById(R.id.upload_view);
        uploadPanelView.setVisibility(View.GONE);

        uploadProgressBar = (ProgressBar) uploadPanelView.findViewById(R.id.progress_bar);
        uploadCloseButton = (TextView) uploadPanelView.findViewById(R.id.btn_close);
        uploadCloseButton.setOnClickListener(this);
        uploadProgressText = (TextView) uploadPanelView.findViewById(R.id.tv_progress);

        uploadingView =  uploadPanelView.findViewById(R.id.rl_upload);
        uploadSuccessView =  uploadPanelView.findViewById(R.id.rl_upload_success);
        uploadFailView =  uploadPanelView.findViewById(R.id.rl_upload_fail);
        uploadFailReloadText =  (TextView)uploadPanelView.findViewById(R.id.tv_fail_reload);
        uploadFailReloadText.setText("上传失败");

        downloadPanelView =  findViewById(R.id.downloadView);
        downloadPanelView.setVisibility(View.GONE);
        downloadProgressView = findViewById(R.id.sector_progress);

        // When the extra is absent this stores null; the TextUtils.isEmpty checks downstream treat
        // null the same as empty.
        this.videoPath = videoPath;
        if (TextUtils.isEmpty(videoPath)) {
            if (attachment != null) {
                AttVideo att_video = attachment.getAtt_video();
                if (att_video != null) {
                    if (!TextUtils.isEmpty(att_video.getFile_path())) {
                        this.videoPath = att_video.getFile_path();
                        refreshVideoView();
                    } else {
                        // The callback must be installed before loadVideo below so that the
                        // loader's result reaches it.
                        loadAttVideo(att_video);
                        loadCoverImage();
                        attVideoLoader.loadVideo(att_video);
                    }
                } else {
                    // Shown when neither an intent path nor an AttVideo is available; no player is
                    // ever prepared in that case.
                    Toast.makeText(this, "播放路径为空",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "播放路径为空",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            refreshVideoView();

            // This long-press listener is replaced by the one set in attachRenderView, which also
            // checks showBottomPanel.
            renderView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (showBottomPanel) {
                        showOptionsMenu();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * onLoadSuccess stores the loaded path and attaches the render view, which prepares the player
     * once the surface exists. onLoadFailed schedules a retry every two seconds unless the
     * activity is finished or the retry limit is passed.
     */
    private void loadAttVideo(AttVideo att) {
        attVideoLoader.setLoadCallback(new AttVideoLoader.AttVideoLoadCallback() {
            @Override
            public boolean onLoadSuccess(String path, AttVideo att_video) {
                videoPath = path;
                refreshVideoView();
                return true;
            }

            @Override
            public boolean onLoadCancelled(AttVideo att_video) {
                return false;
            }

            @Override
            public boolean onLoadFailed(AttVideo att_video) {
                if (ActivityUtils.isActivityFinished(VideoViewActivity.this)) {
                    return false;
                }
                // Failures 1 through 20 each schedule a retry; the 21st shows the failure toast
                // and returns false.
                retryCount++;
                if (retryCount > 20) {
                    ToastUtils2.showToast(VideoViewActivity.this, R.string.video_load_fail);
                    return false;
                }
                // retry after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityFinished(VideoViewActivity.this)) {
                            return;
                        }
                        attVideoLoader.loadVideo(att_video);
                    }
                }, 2000);
                return true;
            }
        });
    }

    /**
     * Shows only a cover that is already in ImageCache on disk; without a cached file nothing is
     * loaded and the cover view keeps its current state.
     */
    private void loadCoverImage() {
        if (attachment == null) {
            return;
        }
        AttVideo att_video = attachment.getAtt_video();
        if (att_video == null) {
            return;
        }
        String imgPath = ImageCache.getCachePath(att_video.getCoverUrl());
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        File file = new File(imgPath);
        if (!TextUtils.isEmpty(imgPath) && file.isFile()) {
            com.bumptech.glide.request.RequestOptions option = com.bumptech.glide.request.RequestOptions
                    .diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .dontAnimate();
            Glide
                    .with(this)
                    .applyDefaultRequestOptions(option)
                    .asBitmap()
                    .load(file)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (ActivityUtils.isActivityFinished(VideoViewActivity.this)) {
                                return;
                            }
                            // The cover is set only while no player is playing, so a late decode
                            // cannot hide video that is already running; a polling thread hides it
                            // once the position passes 0.
                            if (resource != null && !resource.isRecycled() && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                                coverImageView.setImageBitmap(resource);
                                coverImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Called on completion: zeroes the bar and disables seeking, re-enables the button, shows
     * "00:00" and hides the loading view.
     */
    protected void resetPlaybackUi() {
        currentProgress = 0;
        progressSeekBar.setProgress(0);
        progressSeekBar.setEnabled(false);
        playPauseButton.setImageResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        currentTimeText.setText("00:00");

        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call spawns a new thread that sets the shared flag, then every 500 ms reads the
     * position. Several threads can run at once, all stopped together when the flag clears; an
     * exception thrown inside the loop ends that thread after printing the stack trace.
     */
    public void startProgressUpdates() {
        Thread progressThread = new Thread() {
            @Override
            public void run() {
                try {
                    progressUpdating = true;
                    while (progressUpdating) {
                        int mCurrentPosition = (int) mediaPlayer.getCurrentPosition();
                        // The cover is hidden only after the position moves past 0, that is once
                        // frames are playing.
                        if (mCurrentPosition > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coverImageView.setVisibility(View.GONE);
                                }
                            });
                        }
                        // This setProgress fires onProgressChanged, which is what refreshes the
                        // time labels during playback.
                        progressSeekBar.setProgress(mCurrentPosition);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        progressThread.start();
    }

    /**
     * Fires for drags and for programmatic setProgress calls alike. A value past the duration is
     * clamped, for example 61000 with a 60000 ms duration becomes 60000, before the labels are
     * refreshed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            if (progress > mediaPlayer.getDuration()) {
                progress = (int) mediaPlayer.getDuration();
                progressSeekBar.setProgress(progress);
            }
            updateProgress(progress);
        }
    }

    /**
     * Converts milliseconds to mm:ss without wrapping at an hour: 3725000 ms is 62 minutes and 5
     * seconds, giving "62:05".
     */
    private String formatTime(int time) {
        int minute = time / (60 * 1000);
        int second = (time % (60 * 1000)) / 1000;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Callers must pass a non-null player, since the first line dereferences it; onProgressChanged
     * and onPrepared both do. The labels use the player's own position, not the progress argument,
     * so during a drag the bar moves while the current-time label does not.
     */
    protected void updateProgress(int progress) {
        progressSeekBar.setMax((int) (mediaPlayer.getDuration()));

        playPauseButton.setEnabled(true);
        progressSeekBar.setEnabled(true);

        String currentTimeLabel = formatTime(
                mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition());
        String totalTimeLabel = formatTime(
                mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0);

        setProgressDisplay(progress, currentTimeLabel, totalTimeLabel);
    }

    protected void setProgressDisplay(int progress,
                                      String currentTime,
                                      String totalTime) {
        currentTimeText.setText(currentTime);
        totalTimeText.setText(totalTime);
        progressSeekBar.setEnabled(true);

        progressSeekBar.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only when the drag ends, clamping the target to the duration; a null player ignores
     * the drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        int progress = seekBar.getProgress();
        if (mediaPlayer != null) {
            if (progress < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(progress);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Acts only while the player is playing; a paused or prepared player is left alive.
     */
    protected void stopAndRelease() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            progressUpdating = false;
        }
    }

    /**
     * Requires both a path and a surface. It releases the previous player without clearing
     * playIntent, announces the path to screen casting, takes audio focus, then builds and wires a
     * new player, binds the surface and starts asynchronous preparation.
     */
    public void preparePlayer() {
        if (TextUtils.isEmpty(videoPath) || renderTarget == null) {
            return;
        }
        releasePlayer(false);
        // Passes the same path to ScreenCastManager; onDestroy calls castType with the same value
        // 3.
        ScreenCastManager.getInstance().castUrl(this, videoPath, getSupportLoaderManager(), 3);
        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with a null listener; releasePlayer gives it back with
        // abandonAudioFocus.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            bufferPercent = 0;
            String path = this.videoPath;
            this.mediaPlayer.setDataSource(path);
            // Binds the current surface before prepareAsync, so the player has an output when
            // decoding starts.
            bindPlayerToRender(mediaPlayer, renderTarget);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            prepareStartTime = System.currentTimeMillis();
            mediaPlayer.prepareAsync();
            // Set after prepareAsync returns; onPrepared later moves it to PREPARED, and
            // errorListener can move it to ERROR.
            playerState = STATE_PREPARING;
        } catch (IOException ex) {
            // setDataSource failures are routed through errorListener, which sets the same ERROR
            // values; no UI feedback is given.
            playerState = STATE_ERROR;
            playIntent = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            playerState = STATE_ERROR;
            playIntent = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * A null target detaches any display from the player instead of binding one.
     */
    private void bindPlayerToRender(IMediaPlayer player, VideoRenderTarget target) {
        if (player == null) {
            return;
        }
        if (target == null) {
            player.setDisplay(null);
            return;
        }

        target.bindToMediaPlayer(player);
    }

    /**
     * preparePlayer passes false so a wanted PLAYING state survives re-preparation; onDestroy
     * passes true. Audio focus is abandoned only when a player existed.
     */
    public void releasePlayer(boolean resetIntent) {
        if (this.mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
            if (resetIntent) {
                playIntent = STATE_IDLE;
            }
            final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
    }

    protected void refreshVideoView() {
        attachRenderView();
    }

    /**
     * With a live player, first detaches its display, removes the callback and takes the view out
     * of the container. It then reapplies known size, sample ratio and rotation, centres the view
     * and registers renderViewCallback, whose surface events bind or prepare the player.
     */
    public void attachRenderView() {
        if (this.renderView != null && mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            renderView.removeRenderCallback(renderViewCallback);
            videoContainer.removeView(renderView);
        }
        if (this.renderView == null) {
            return;
        }
        renderView.setAspectRatio(0);
        // Size and ratio are zero until the player reports them, so on the first attach these are
        // skipped.
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderView.setLayoutParams(lp);
        videoContainer.requestLayout();
        renderView.addRenderCallback(renderViewCallback);
        renderView.setVideoRotation(videoRotation);

        renderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (showBottomPanel) {
                    showOptionsMenu();
                }
                return true;
            }
        });
    }

    /**
     * While playing this only rewinds to 0; otherwise polling stops and the render view is
     * attached again.
     */
    protected void restartVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            progressUpdating = false;
            refreshVideoView();
        }
    }

    /**
     * Used before a download starts; it changes neither playerState nor pausedByUser.
     */
    protected void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setImageResource(R.drawable.video_view_pause);
    }

    /**
     * Play/pause trace: the first press after prepare starts, seeks to 0 and starts polling; the
     * next press pauses and sets pausedByUser; the third press only resumes. Back stops and
     * releases the player before finishing; close cancels the upload and hides its panel.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_ib_play_pause) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.video_view_pause);
                mediaPlayer.pause();
                pausedByUser = true;
            } else {
                playPauseButton.setImageResource(R.drawable.video_view_play);
                if (mediaPlayer != null) {
                    progressUpdating = true;
                    mediaPlayer.start();
                    if (!pausedByUser) {
                        // Because pausedByUser is false after completion, pressing the button then
                        // also restarts from the beginning.
                        mediaPlayer.seekTo(0L);
                        progressSeekBar.setMax((int) mediaPlayer.getDuration());
                        progressSeekBar.setEnabled(true);
                        startProgressUpdates();
                    }
                }
                pausedByUser = false;
            }
        } else if (id == R.id.ivBack) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                progressUpdating = false;
            }
            finish();
        } else if (id == R.id.btn_close) {
            if (cloudUploadTask != null) {
                cloudUploadTask.onCancelled();

            }
            uploadPanelView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a full-screen focusable popup whose background tap dismisses it. Each action
     * dismisses the popup first, then forwards, opens the cloud folder picker or saves to the
     * gallery.
     */
    private void createOptionsPopup() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pw_play_video_options, null);
        optionsPopup = new PopupWindow(popView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);
        DialogManager.getInstance().register(optionsPopup);
        popView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsMenu();
            }
        });

        TextView forwardVideoView = (TextView) popView.findViewById(R.id.tv_video_forward);
        // Only the forward entry depends on a flag; the cloud and gallery entries always show.
        if (transferEnabled) {
            forwardVideoView.setVisibility(View.VISIBLE);
        } else {
            forwardVideoView.setVisibility(View.GONE);
        }
        forwardVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsMenu();
                forwardVideo();
            }
        });

        TextView saveToCloudView = (TextView) popView.findViewById(R.id.tv_video_save_cloud);
        saveToCloudView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissOptionsMenu();
                chooseCloudFolder();

            }
        });

        TextView saveToGalleryView = (TextView) popView.findViewById(R.id.tv_video_savetogallery);
        saveToGalleryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissOptionsMenu();
                saveToGallery();
            }
        });

        TextView cancelView = popView.findViewById(R.id.tvViewCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsMenu();
            }
        });
    }

    /**
     * Creates the popup on first use and reuses it afterwards, centred over the render view.
     */
    protected void showOptionsMenu() {
        if (optionsPopup == null) {
            createOptionsPopup();
        }
        optionsPopup.showAtLocation(renderView,
                Gravity.CENTER, 0, 0);
    }

    protected void dismissOptionsMenu() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    /**
     * Wraps the attachment, and the path used as both local path and image URL with an empty
     * thumbnail, into SourceData for ForwardHelper.
     */
    private void forwardVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils2.showToast(this, "视频不存在!");
            return;
        }
        ArrayList<Attachment> att_videos = new ArrayList<>();
        att_videos.add(attachment);
        List<ForwardVideoInfo> infos = new ArrayList<>();
        ForwardVideoInfo info = new ForwardVideoInfo();
        info.setLocalPath(videoPath);
        info.setImgUrl(videoPath);
        info.setThumbnailUrl("");
        infos.add(info);
        SourceData sourceInfo = new SourceData();
        sourceInfo.setVideoInfoList(infos);
        ForwardHelper.forward(this, 3, sourceInfo, att_videos, 0);
    }

    /**
     * Opens the cloud folder list with a "mode" extra of 2; the chosen folder returns through
     * onActivityResult.
     */
    private void chooseCloudFolder() {
        Intent intent = new Intent(this, CloudFolderListActivity.class);
        intent.putExtra("mode", 2);

        startActivityForResult(intent, CLOUD_FOLDER_REQUEST_CODE);
    }

    /**
     * Only an OK result for the folder request with data starts an upload; the superclass is
     * called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLOUD_FOLDER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CloudDiskFile1 file = data.getParcelableExtra("folder");
                uploadToCloud(file);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs videoPath to be an existing local file, so a remote URL returns silently. The upload
     * sends a timestamped copy, not the original file.
     */
    private void uploadToCloud(CloudDiskFile1 cloudFile) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }

        File copyFile = copyVideoForUpload(file);
        if (copyFile != null) {
            cloudUploadTask = new CloudFileUploadTask(copyFile, cloudFile.getResid(),
                    VideoViewActivity.this);
            cloudUploadTask.setCallback(uploadListener);
            cloudUploadTask.execute();
        }
    }

    /**
     * 复制视频到临时目录
     *
     * @param file
     */
    private File copyVideoForUpload(File file) {
        if (!CloudDetailsActivity.tempDir.exists()) {
            CloudDetailsActivity.tempDir.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currDate = new Date();
        File copyFile = new File(CloudDetailsActivity.tempDir, "视频" + format.format(currDate) + ".mp4");
        ActivityUtils.copyFile(file, copyFile);
        return copyFile;
    }

    /**
     * If videoPath is an existing file, copies it into the image cache directory under a
     * millisecond name and registers that copy in MediaStore. Otherwise it pauses and downloads;
     * the download's onComplete points videoPath at the downloaded file and calls this method
     * again, which then takes the copy branch.
     */
    private void saveToGallery() {
        File cacheDirectory = FileCacheManager.getInstance().getDir("chaoxingmobile_images");
        File desFile = new File(cacheDirectory, System.currentTimeMillis() + ".mp4");
        boolean exist = new File(videoPath).exists();
        if (exist) {
            ActivityUtils.copyFile(new File(videoPath), desFile);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The DATA column carries the copy's absolute path, so the gallery entry points at the
            // cache copy.
            values.put(MediaStore.MediaColumns.DATA, desFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            ToastUtils2.showToast(this, "视频已保存到相册");
        } else {
            pausePlayback();
            downloadVideo();
        }
    }

    /**
     * Cancels an in-flight download under DOWNLOAD_TAG before the activity goes away.
     */
    @Override
    public void onBackPressed() {
        if (downloader != null && FileDownloader.isDownloading(DOWNLOAD_TAG)) {
            FileDownloader.cancel(DOWNLOAD_TAG);
        }
        super.onBackPressed();
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {

        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        String filePath = ImageCache.getCachePath(videoPath);
        File file = new File(filePath);
        downloader = new FileDownloader(getApplicationContext());
        downloader.download(DOWNLOAD_TAG, videoPath, filePath, new VideoDownloadListener(file));
    }

    /**
     * Returns 0 whenever the player is not ready, including while it is preparing.
     */
    public int getCurrentPosition() {
        if (isPlayerReady()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlayingNow() {
        return isPlayerReady() && mediaPlayer.isPlaying();
    }

    /**
     * Records PLAYING as the wanted state even when the player is not ready, so onPrepared or
     * onSurfaceChanged starts it later.
     */
    public void startPlayer() {
        if (isPlayerReady()) {
            mediaPlayer.start();
            playerState = STATE_PLAYING;
        }
        playIntent = STATE_PLAYING;
    }

    private boolean isPlayerReady() {
        return mediaPlayer != null
                && playerState != STATE_ERROR
                && playerState != STATE_IDLE
                && playerState != STATE_PREPARING;
    }

    /**
     * Issues the seek at once when ready and clears the pending value; otherwise stores it for
     * onPrepared or onSurfaceChanged.
     */
    public void seekTo(int msec) {
        if (isPlayerReady()) {
            lastSeekTime = System.currentTimeMillis();
            mediaPlayer.seekTo(msec);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = msec;
        }
    }

    /**
     * Detaches the surface from the player while leaving the player and its state in place.
     */
    public void clearDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Only STATE_PAUSED, which onPause alone sets, triggers a resume, so a video the user paused
     * stays paused; a fresh polling thread is started with it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerState == STATE_PAUSED && mediaPlayer != null) {
            progressUpdating = true;
            startProgressUpdates();
            startPlayer();
            playPauseButton.setImageResource(R.drawable.video_view_pause);
        }
    }

    /**
     * Pauses only a playing player and marks it PAUSED so onResume can resume it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()
                && mediaPlayer != null) {
            playerState = STATE_PAUSED;
            progressUpdating = false;
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.video_view_play);
        }
    }

    /**
     * Resets casting with the value passed to castUrl and releases the player, clearing playIntent
     * too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenCastManager.getInstance().castType(this, 3);
        if (mediaPlayer != null) {
            releasePlayer(true);
        }
    }

    /**
     * Reads the size and sample ratio back from the player rather than from the arguments, and
     * applies them to the render view only when both dimensions are non-zero.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                renderView.requestLayout();
            }
        }
    };

    /**
     * Marks the player PREPARED, enables the controls, starts polling and applies any pending
     * seek. It starts playback only when playIntent is PLAYING and either the render view need not
     * wait for a resize or the last surface size already equals the video size; a zero-size video
     * skips the size check.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            preparedTime = System.currentTimeMillis();
            playerState = STATE_PREPARED;
            // updateProgress sets the seek bar's maximum to the duration and enables the controls.
            updateProgress(0);
            startProgressUpdates();
            playPauseButton.setImageResource(R.drawable.video_view_play);
            setLoadingVisible(false);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            int seekToPosition = pendingSeekPosition;
            if (seekToPosition != 0) {
                // Called while the state is PREPARED, so the seek runs at once and clears
                // pendingSeekPosition.
                seekTo(seekToPosition);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    if (!renderView.shouldWaitForResize() || (lastVideoWidth == videoWidth && lastVideoHeight == videoHeight)) {
                        if (playIntent == STATE_PLAYING) {
                            startPlayer();
                        }else if (!isPlayingNow() && seekToPosition == 0) {
                            getCurrentPosition();
                        }
                    }
                }
            } else {
                if (playIntent == STATE_PLAYING) {
                    startPlayer();
                }
            }
        }
    };

    /**
     * Both states become COMPLETED, so nothing restarts automatically; polling stops and the
     * controls reset.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            playerState = STATE_COMPLETED;
            playIntent = STATE_COMPLETED;
            progressUpdating = false;
            resetPlaybackUi();
        }
    };

    /**
     * Every info code is consumed by returning true; only a rotation change has an effect, storing
     * the new value and applying it to the render view.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            switch (i) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    return true;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    return true;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    return true;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    return true;
                case IMediaPlayer.MEDIA_INFO_TIMED_TEXT_ERROR:
                    return true;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    return true;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    return true;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = i1;
                    if (renderView != null) {
                        renderView.setVideoRotation(i1);
                    }
                    return true;
            }
            return true;
        }
    };

    /**
     * Marks both states as ERROR so isPlayerReady turns false and startPlayer no longer starts;
     * preparePlayer also calls this directly on setDataSource failures.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            playerState = STATE_ERROR;
            playIntent = STATE_ERROR;
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            seekCompleteTime = System.currentTimeMillis();
        }
    };

    /**
     * Each callback ignores targets belonging to other views. onSurfaceCreated stores the target
     * and binds the player or prepares a new one; onSurfaceChanged starts a wanted playback once
     * sizes agree; onSurfaceDestroyed drops the target and detaches the display.
     */
    VideoRenderCallback renderViewCallback = new VideoRenderCallback() {

        @Override
        public void onSurfaceChanged(@NonNull VideoRenderTarget target, int format, int width, int height) {
            if (target.getRenderView() != renderView) {
                return;
            }
            lastVideoWidth = width;
            lastVideoHeight = height;
            // wait for player prepare
            boolean shouldPlay = playIntent == STATE_PLAYING;
            boolean sizeChanged = !renderView.shouldWaitForResize()
                    || (videoWidth == width && videoHeight == height);
            // A pending seek is applied before start; with a ready player it runs at once,
            // otherwise it stays pending for onPrepared.
            if (mediaPlayer != null && shouldPlay && sizeChanged) {
                if (pendingSeekPosition != 0) {
                    seekTo(pendingSeekPosition);
                }
                startPlayer();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull VideoRenderTarget target, int width, int height) {
            if (target.getRenderView() != renderView) {
                return;
            }
            renderTarget = target;
            if (mediaPlayer != null) {
                bindPlayerToRender(mediaPlayer, target);
            } else {
                preparePlayer();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull VideoRenderTarget target) {
            if (target.getRenderView() != renderView) {
                return;
            }
            renderTarget = null;
            clearDisplay();
        }
    };

    /**
     * Handles the save-to-gallery download: onStart disables the controls and shows the sector
     * progress, and completion, error and cancel each end it. Completion re-enables the controls
     * and repeats the save with the downloaded file; error and cancel delete the partial file.
     */
    class VideoDownloadListener implements DownloadListener {

        File file;

        public VideoDownloadListener(File file) {
            this.file = file;
        }

        @Override
        public void onDownloadProgress(String tag, long totalSize, long downloadedSize, long downloadSpeed) {
            // Makes the panel visible on every progress update, whatever the tag.
            downloadPanelView.setVisibility(View.VISIBLE);
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadProgressView.setProgress(totalSize, downloadedSize);
        }

        @Override
        public void onStart(String tag) {
            if (tag.equals(DOWNLOAD_TAG)) {
                downloadPanelView.setVisibility(View.VISIBLE);
                downloadProgressView.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(false);
                playPauseButton.setClickable(false);
                playPauseButton.setActivated(false);
                progressSeekBar.setActivated(false);
                progressSeekBar.setEnabled(false);
                progressSeekBar.setClickable(false);
            }
        }

        @Override
        public void onPause(String tag) {

        }

        @Override
        public void onComplete(String tag) {
            // A completion arriving while the activity is finishing is ignored, leaving videoPath
            // unchanged.
            if (isFinishing()) {
                return;
            }
            downloadPanelView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setClickable(true);
            playPauseButton.setActivated(true);
            progressSeekBar.setActivated(true);
            progressSeekBar.setEnabled(true);
            progressSeekBar.setClickable(true);
            if (tag.equals(DOWNLOAD_TAG)) {
                // Replaces videoPath for the rest of the activity, so later forwards and uploads
                // use the downloaded file.
                videoPath = file.getPath();
                saveToGallery();
            }
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onError(String tag, Throwable error) {
            // The controls are restored for any tag, but the partial file is deleted and the toast
            // shown only for DOWNLOAD_TAG.
            downloadPanelView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setActivated(true);
            playPauseButton.setClickable(true);
            progressSeekBar.setActivated(true);
            progressSeekBar.setEnabled(true);
            progressSeekBar.setClickable(true);
            if (tag.equals(DOWNLOAD_TAG)) {
                if (file.exists()) {
                    file.delete();
                }
                ToastUtils2.showToast(VideoViewActivity.this, "下载视频失败");
            }
        }

        @Override
        public boolean shouldInterceptDownload(String tag, Context context, long downloadedSize, long total) {
            return false;
        }

        @Override
        public void onCancel(String tag) {
            if (tag.equals(DOWNLOAD_TAG)) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
