/*
 * A RelativeLayout for the live-stream screen: it inflates the player layout, draws the shared
 * player held by LivePlayerManager onto a TextureView, and lays status panels, control bars, a
 * chat bar, a danmaku overlay and note/screenshot buttons over it. play() does not open the
 * stream; it only stores the parameters and resets the UI, and the stream is opened when the
 * status listener reports status 1, while a 5-second status poll and a 10-second room re-entry
 * timer re-arm themselves through their handlers. Two window styles, NORMAL and LARGE, are applied
 * by enterNormal and enterFullscreen, which size the video from the stored video width and height
 * and choose which controls show. The host must forward onResume, onPause, onDestroy and
 * onBackPressed; EventBus registration happens in the constructor and is undone in
 * onDetachedFromWindow.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.classicalcourse.TimeFormatter;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.event.AddDanmakuEvent;
import com.elnoren.mobile.live.event.ChatForbiddenEvent;
import com.elnoren.mobile.live.event.LayoutChangeEvent;
import com.elnoren.mobile.live.event.PraiseCountEvent;
import com.elnoren.mobile.live.event.PraiseEvent;
import com.elnoren.mobile.live.event.SendDanmakuEvent;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.PersonInfoLauncher;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaper;
import com.elnoren.mobile.redpaper.RedPaperListActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.CircleImageView;
import com.ksyun.media.player.IMediaPlayer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LivePlayerView extends RelativeLayout implements View.OnClickListener,
        LiveChatBar.OnLiveChatBarListener {
    /**
     * Status value that skips the per-status UI handling in onStatusChanged, though it still
     * re-arms the 5-second status poll.
     */
    private static final int SKIP_CODE = 3856;

    /**
     * Only enterNormal and enterFullscreen assign this field; setWindowStyle(LARGE) for a
     * landscape video leaves it unchanged and hands the screen change to the PullListener.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    /**
     * Set in onBackClick just before minimizing: when a float window can be shown it becomes
     * false, so onPause leaves the player running; otherwise onPause pauses it.
     */
    private boolean resumeAllowed = true;
    /**
     * Base height in pixels for NORMAL mode, scaled by screen height in initScreenMetrics.
     */
    private int playerHeight = 640;
    private int screenWidth;
    private int screenHeight;
    /**
     * Time of the last accepted click, used by onClick to drop taps that come within 300 ms of it.
     */
    private long lastClickTime;
    /**
     * Flipped on every updateControls call; toggleControls passes its current value as
     * needUpdateControls, so a tap shows the controls when it is true and hides them when it is
     * false.
     */
    private boolean controlsVisible = true;
    private volatile Context context;
    private UserInfo userInfo;
    private String puid;
    private String realName;
    private NoteLauncher noteSender;
    /**
     * Background thread for the red-paper count request; it is shut down in onDestroy, and the
     * queued task checks isShutdown before starting.
     */
    private final ExecutorService rewardExecutor = Executors.newSingleThreadExecutor();
    /**
     * Background thread for looking up a missing live id before the reward page opens.
     */
    private final ExecutorService liveIdExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set by play() and read from handler callbacks and executor threads.
     */
    private volatile LiveParams liveParams;
    private String sourceUrl;

    /**
     * The TextureView's current SurfaceTexture; cleared when the texture is destroyed.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Surface wrapped around the texture and handed to the player; it is created once per texture
     * and released in onSurfaceTextureDestroyed.
     */
    private Surface surface;

    /**
     * Stops getRewardCount from queueing a second request; it is cleared only by the UI update
     * that shows a fetched count.
     */
    private boolean rewardLoading = false;
    /**
     * Carries refreshRunnable, the delayed status poll; requestPlayInfo and onStatusChanged clear
     * it before re-posting so only one poll is pending.
     */
    private final Handler hideControlsHandler = new Handler();
    /**
     * Carries delayedReloadRunnable, the delayed room re-entry; sendEnterRoom clears it so only
     * one re-entry is pending.
     */
    private final Handler reloadHandler = new Handler();

    private LiveQuickRemarkView quickRemarkView;
    private LiveChatBar liveChatBar;
    private Button btnScreenShot;
    private Button btnWriteNote;
    private TextView tvQuickRemark;
    private TextView rewardCount;
    private TextView praiseCount;
    private LinearLayout noteLayout;

    /**
     * Last value received from ChatForbiddenEvent; updateChatEnabled turns it into the chat bar's
     * silent state and hint.
     */
    private boolean chatForbidden = false;

    public LivePlayerView(Context context) {
        super(context);
        setup(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup(context);
    }

    /**
     * The order matters: the context and user must be stored before the screen metrics are read,
     * and the views must exist before listeners are bound to them. The EventBus registration comes
     * before the views exist, so a subscriber event delivered during inflation would meet null
     * view fields.
     */
    private void setup(Context context) {
        initUser(context);
        initScreenMetrics();
        registerEventBus();
        bindViews();
        bindListeners();
        registerPlayerListeners();
    }

    /**
     * Reads the logged-in user's puid and real name; puid is compared with the stream's puid to
     * detect the user's own broadcast, and realName prefixes the user's local danmaku.
     */
    private void initUser(Context context) {
        this.context = context;
        userInfo = LoginManager.getInstance(this.context).getCurrentUser();
        puid = userInfo.getPuid();
        realName = userInfo.getRealName();
        noteSender = new NoteLauncher(this.context);
    }

    /**
     * Scales the 640 px base height by screen height: 960 or less gives 320, 961 to 1280 gives
     * 480, 1281 to 1920 keeps 640, and above 1920 gives 800 (640 × 1.25).
     */
    private void initScreenMetrics() {
        playerHeight = 640;
        WindowManager systemService = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        systemService.getDefaultDisplay()
                .getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // scale the player height to the screen height
        if (screenHeight <= 960) {
            playerHeight = (int) ((float) playerHeight * 0.5f);
        } else if (screenHeight <= 1280) {
            playerHeight = (int) ((float) playerHeight * 0.75f);
        } else if (screenHeight > 1920) {
            playerHeight = (int) ((float) playerHeight * 1.25f);
        }
    }

    /**
     * Inflates view_player_window into this layout and caches every child it later toggles; the
     * chat bar and the quick-remark panel start hidden until LARGE mode shows them.
     */
    private void bindViews() {
        LayoutInflater.from(context).inflate(R.layout.view_player_window, this);

        playerContent = findViewById(R.id.player_content);

        textureView = findViewById(R.id.sv_player);

        danmakuLayout = findViewById(R.id.danmaku_layout);
        // Starts the danmaku overlay; the argument 5 is passed straight through to DanmakuLayout.
        danmakuLayout.start(5);

        focusPanel = findViewById(R.id.focus_panel);

        pbPullLoading = findViewById(R.id.pb_pull_loading);

        statusPanel = findViewById(R.id.status_panel);
        pbLoading = findViewById(R.id.pb_loading);
        tvStatus = findViewById(R.id.tv_status);
        btnStatusOperate = findViewById(R.id.btn_status_operate);

        topBar = findViewById(R.id.top_bar);
        ibtnLeft = findViewById(R.id.ibtn_left);
        ivAnchor = findViewById(R.id.iv_anchor);
        tvAnchor = findViewById(R.id.tv_anchor);
        danmuSwitch = findViewById(R.id.danmu_switch);
        danmuSwitch.setThumbResource(R.drawable.danmaku_thumb);
        danmuSwitch.setTrackResource(R.drawable.danmaku_track);

        ibtnForward = findViewById(R.id.ibtn_forward);
        ibtnRight = findViewById(R.id.ibtn_right);
        bottomBar = findViewById(R.id.bottom_bar);

        ibtnZoom = findViewById(R.id.ibtn_zoom);

        liveChatBar = findViewById(R.id.live_chat_bar);
        liveChatBar.setVisibility(GONE);
        praiseCount = findViewById(R.id.praise_count);
        rewardCount = findViewById(R.id.reward_count);
        noteLayout = findViewById(R.id.note_layout);
        btnScreenShot = findViewById(R.id.screen_shot);
        btnWriteNote = findViewById(R.id.write_note);
        tvQuickRemark = findViewById(R.id.tv_quick_remark);
        quickRemarkView = findViewById(R.id.quick_remark_view);
        quickRemarkView.setVisibility(GONE);
    }

    /**
     * Routes every button through this view's onClick, so the 300 ms debounce covers them all; the
     * danmaku switch only shows or hides the overlay and does not stop danmaku from being created.
     */
    private void bindListeners() {
        ibtnLeft.setOnClickListener(this);
        ibtnForward.setOnClickListener(this);
        ibtnRight.setOnClickListener(this);
        ibtnZoom.setOnClickListener(this);
        focusPanel.setOnClickListener(this);
        btnStatusOperate.setOnClickListener(this);
        rewardCount.setOnClickListener(this);
        btnScreenShot.setOnClickListener(this);
        btnWriteNote.setOnClickListener(this);
        tvQuickRemark.setOnClickListener(this);
        liveChatBar.setOnLiveChatBarListener(this);
        danmuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    danmakuLayout.show();
                } else {
                    danmakuLayout.hide();
                }
            }
        });
        // The texture listener attaches the player's output to the TextureView once its surface
        // exists.
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        // Quick remarks act only in LARGE mode: the text is posted as a SendDanmakuEvent, drawn
        // locally as "realName：text", and the quick-remark panel is swapped back for the note,
        // screenshot and quick-remark buttons.
        quickRemarkView.setOnLiveQuickRemarkListener(new LiveQuickRemarkView.OnLiveQuickRemarkListener() {
            @Override
            public void onRemarkSelected(CharSequence s) {
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    EventBus.getDefault()
                            .post(new SendDanmakuEvent(s));
                    String remark = realName + "：" + s;
                    master.flame.danmaku.danmaku.model.d danmaku = danmakuLayout.createDanmaku(remark);
                    danmakuLayout.sendDanmaku(danmaku);
                    tvQuickRemark.setVisibility(VISIBLE);
                    btnWriteNote.setVisibility(VISIBLE);
                    btnScreenShot.setVisibility(VISIBLE);
                    quickRemarkView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Initializes the shared player manager and adds this view's three listeners; onDestroy
     * removes the same three instances, so the fields must not be replaced.
     */
    private void registerPlayerListeners() {
        LivePlayerManager.getInstance().init(context);
        LivePlayerManager.getInstance().addPlayerCallback(playerListener);
        LivePlayerManager.getInstance().addStatusListener(playerStatusListener);
        LivePlayerManager.getInstance().addBufferListener(bufferListener);
    }

    private void registerEventBus() {
        EventBus.getDefault()
                .register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * Unregisters from EventBus when the view leaves the window so the bus stops delivering
     * danmaku, praise and chat events to a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    private void showVideo() {
        textureView.setVisibility(VISIBLE);
    }

    private void hideVideo() {
        textureView.setVisibility(GONE);
    }

    /**
     * Stores the stream parameters and source URL, asks the PullListener for the default screen
     * state, applies NORMAL layout and shows the anchor. The stream is not opened here: if the
     * shared player is not already started, the status panel shows a spinner and the video is
     * hidden until a status-1 callback calls startPlayback.
     */
    public void play(final LiveParams params, String realSourceUrl) throws LiveException {
        if (params == null) {
            throw new LiveException("liveParams instance is null");
        }
        liveParams = params;
        sourceUrl = realSourceUrl;
        if (pullListener != null) {
            pullListener.updateScreenState(true, false, false, false);
        }
        setWindowStyle(WindowStyle.NORMAL);
        resetUi();
        bindAnchor(puidOf(liveParams), liveParams.getIconUrl(), liveParams.getUserName());
        if (!LivePlayerManager.getInstance().isStarted()) {
            showEmptyStatus();
            hideVideo();
        }
    }

    /**
     * Cancels any pending status poll and asks the manager for the stream's current status; the
     * answer arrives through playerStatusListener. Nothing happens before play() has set
     * liveParams.
     */
    private void requestPlayInfo() {
        if (hideControlsHandler == null || liveParams == null) {
            return;
        }
        hideControlsHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().requestStatus(liveParams.getStreamName(), liveParams.getVdoid());
    }

    /**
     * Cancels any pending re-entry and sends the enter-room request for the current user and
     * stream; playerBufferListener.onRoomEntered then schedules the next one 10 seconds later.
     */
    private void sendEnterRoom() {
        if (reloadHandler == null || liveParams == null || userInfo == null) {
            return;
        }
        reloadHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().enterRoom(userInfo, liveParams.getStreamName(), liveParams.getVdoid());
    }

    /**
     * Restarts the shared player only if it was started, then restarts the status poll and room
     * re-entry that onPause cancelled, and resumes danmaku scrolling.
     */
    public void onResume() {
        // 恢复播放
        if (LivePlayerManager.getInstance().getPlayer() != null
                && LivePlayerManager.getInstance().isStarted()) {
            LivePlayerManager.getInstance().getPlayer().start();
            LivePlayerManager.getInstance().setPaused(false);
        }

        requestPlayInfo();
        sendEnterRoom();
        // 恢复直播间弹幕滚动
        if (danmakuLayout != null) {
            danmakuLayout.resume();
        }
    }

    /**
     * Pauses the player only when it is started and resumeAllowed is true, so a minimized float
     * window keeps playing. Both handlers are cleared so no status poll or room re-entry runs
     * while paused.
     */
    public void onPause() {
        if (resumeAllowed &&
                !(LivePlayerManager.getInstance().getPlayer() == null || !LivePlayerManager.getInstance().isStarted())) {
            LivePlayerManager.getInstance().getPlayer().pause();
            LivePlayerManager.getInstance().setPaused(true);
        }

        reloadHandler.removeCallbacksAndMessages(null);
        hideControlsHandler.removeCallbacksAndMessages(null);

        // 暂停直播间弹幕滚动
        if (danmakuLayout != null) {
            danmakuLayout.pause();
        }
    }

    /**
     * Tears down in this order: the reward thread, all three handlers, then this view's listeners
     * on the shared manager, and finally the player itself, but only if the manager reports it can
     * be released. liveIdExecutor is not shut down here.
     */
    public void onDestroy() {
        if (rewardExecutor != null) {
            rewardExecutor.shutdownNow();
        }
        uiHandler.removeCallbacksAndMessages(null);
        hideControlsHandler.removeCallbacksAndMessages(null);
        reloadHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().removePlayerCallback(playerListener);
        LivePlayerManager.getInstance().removeStatusListener(playerStatusListener);
        LivePlayerManager.getInstance().removeBufferListener(bufferListener);
        if (LivePlayerManager.getInstance().isReleasable()) {
            LivePlayerManager.getInstance().release();
        }
        if (danmakuLayout != null) {
            danmakuLayout.release();
        }
    }

    /**
     * Stops the stream, resets the UI and asks the PullListener to reload the stream with the
     * manager's reloading flag set; with no listener the view is only stopped and reset. Screen-on
     * is turned off because nothing is playing.
     */
    private void refresh() {
        stopPlayback();
        resetUi();
        if (pullListener != null) {
            // 重新拉流
            LivePlayerManager.getInstance().setReloading(true);
            pullListener.onReload(liveParams);
        }
        setKeepScreenOn(false);
    }

    /**
     * Clears the anchor avatar, name and their click handlers, then puts the status area into its
     * loading state; play() rebinds the anchor afterwards.
     */
    private void resetUi() {
        ivAnchor.setImageResource(R.drawable.icon_user_head_portrait);
        ivAnchor.setOnClickListener(null);
        tvAnchor.setText("");
        tvAnchor.setOnClickListener(null);
        hideLoading();
        showLoadingUi();
    }

    /**
     * Prepares the status widgets (spinner, empty text, a "关闭" button with no handler) but leaves
     * the status panel itself hidden until showStatus or showError makes it visible.
     */
    private void showLoadingUi() {
        statusPanel.setVisibility(GONE);
        pbLoading.setVisibility(VISIBLE);
        tvStatus.setText("");
        tvStatus.setVisibility(VISIBLE);
        btnStatusOperate.setText("关闭");
        btnStatusOperate.setOnClickListener(null);
        btnStatusOperate.setVisibility(VISIBLE);
    }

    /**
     * Loads the avatar with a default placeholder and makes both the avatar and the name open the
     * anchor's profile, but only for a logged-in user.
     */
    private void bindAnchor(final String anchorPuid, String icon, String displayName) {
        ActivityUtils.loadImage(context, icon, ivAnchor, R.drawable.icon_user_head_portrait);
        ivAnchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    PersonInfoLauncher.launch(context, null, anchorPuid);
                }
            }
        });

        tvAnchor.setText(displayName);
        tvAnchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    PersonInfoLauncher.launch(context, null, anchorPuid);
                }
            }
        });
    }

    /**
     * Plays the RTMP pull URL from liveParams; it is called only when the status listener reports
     * status 1 and the player is not started.
     */
    private void startPlayback() {
        String pullUrl = liveParams.getPullUrl().getRtmpPullUrl();
        playUrl(pullUrl);
    }

    private void showLoading() {
        pbPullLoading.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        pbPullLoading.setVisibility(GONE);
    }

    /**
     * Shows the status panel with only a spinner: no text and no button.
     */
    private void showEmptyStatus() {
        showStatus(null);
    }

    /**
     * An empty or null status hides the text line; the operate button is always hidden here.
     */
    private void showStatus(String status) {
        pbLoading.setVisibility(VISIBLE);
        if (!StringUtils2.isEmpty(status)) {
            tvStatus.setText(status);
            tvStatus.setVisibility(VISIBLE);
        } else {
            tvStatus.setVisibility(GONE);
        }
        btnStatusOperate.setVisibility(GONE);
        statusPanel.setVisibility(VISIBLE);
    }

    private void hideStatus() {
        statusPanel.setVisibility(GONE);
        pbLoading.setVisibility(GONE);
    }

    /**
     * Blank or null URLs return with no change. The player is reset before the new source is set,
     * and the started flag is set only after prepareAsync returns, so an exception leaves the flag
     * as it was and is only logged.
     */
    private void playUrl(String url) {
        try {
            if (url == null || url.trim()
                    .length() == 0) {
                return;
            }
            LivePlayerManager.getInstance().getPlayer().reset();
            LivePlayerManager.getInstance().getPlayer().setDataSource(url);
            LivePlayerManager.getInstance().getPlayer().prepareAsync();
            LivePlayerManager.getInstance().setStarted(true);
        } catch (Exception e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing unless the manager's started flag is set; the flag is cleared even when no
     * player instance exists.
     */
    private void stopPlayback() {
        if (!LivePlayerManager.getInstance().isStarted()) {
            return;
        }
        if (LivePlayerManager.getInstance().getPlayer() != null) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }
        LivePlayerManager.getInstance().setStarted(false);
    }

    /**
     * areaBusy keeps the spinner turning next to the message, as for an interrupted stream. A null
     * or empty btnText keeps the button's previous label, and a null listener hides the button.
     */
    private void showError(boolean areaBusy, String error, String btnText,
                           OnClickListener btnClick) {
        if (areaBusy) {
            pbLoading.setVisibility(VISIBLE);
        } else {
            pbLoading.setVisibility(GONE);
        }
        tvStatus.setText(error);
        if (!StringUtils2.isEmpty(error)) {
            tvStatus.setVisibility(VISIBLE);
        } else {
            tvStatus.setVisibility(GONE);
        }
        if (!StringUtils2.isEmpty(btnText)) {
            btnStatusOperate.setText(btnText);
        }
        btnStatusOperate.setOnClickListener(btnClick);
        if (btnClick != null) {
            btnStatusOperate.setOnClickListener(btnClick);
            btnStatusOperate.setVisibility(VISIBLE);
        } else {
            btnStatusOperate.setVisibility(GONE);
        }
        statusPanel.setVisibility(VISIBLE);
    }

    /**
     * The user's own broadcast is recognized by comparing the stream's puid string with the
     * logged-in user's puid; onStatusChanged ignores statuses for it.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null && StringUtils2.isEqual(puidOf(liveParams), puid);
    }

    /**
     * Returns the puid as a string by concatenation so it can be compared with the user's puid and
     * put into the reward request body.
     */
    private String puidOf(LiveParams liveParams) {
        if (liveParams == null) {
            return null;
        }
        return "" + liveParams.getPuid();
    }

    /**
     * Taps within 300 ms of the last accepted one are dropped; e.g. taps at 1000 and 1250 ms run
     * only the first, while one at 1301 ms runs.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime <= 300) {
            // 防重复点击
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The right top button and the status button both go through onStatusOperateClick, which
        // stops and reloads the stream.
        switch (v.getId()) {
            case R.id.ibtn_left:
                onBackClick();
                break;
            case R.id.ibtn_forward:
                onForwardClick();
                break;
            case R.id.focus_panel:
                toggleControls();
                break;
            case R.id.ibtn_right:
                onStatusOperateClick();
                break;
            case R.id.ibtn_zoom:
                toggleWindowStyle();
                break;
            case R.id.btn_status_operate:
                onStatusOperateClick();
                break;
            case R.id.reward_count:
                openRedPaperList();
                break;
            case R.id.write_note:
                onWriteNoteClick();
                break;
            case R.id.screen_shot:
                onScreenShotClick();
                break;
            case R.id.tv_quick_remark:
                showQuickRemark();
                break;
        }
    }

    /**
     * Public route to the same stop-and-reload path as the status button.
     */
    public void close() {
        onStatusOperateClick();
    }

    /**
     * A visible quick-remark panel takes the tap and slides away; otherwise the controls are shown
     * or hidden according to controlsVisible and a LayoutChangeEvent is posted.
     */
    private void toggleControls() {
        if (quickRemarkView.getVisibility() == VISIBLE) {
            hideQuickRemark();
            return;
        }
        showControls(controlsVisible);
        EventBus.getDefault()
                .post(new LayoutChangeEvent());
    }

    /**
     * Slides the panel one full width to the right over 400 ms and sets it to GONE only when the
     * animation ends, so it stays laid out during the slide.
     */
    private void hideQuickRemark() {
        TranslateAnimation hiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, 0.0f);
        hiddenAction.setDuration(400);
        hiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                quickRemarkView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        quickRemarkView.startAnimation(hiddenAction);
    }

    /**
     * In LARGE mode with a landscape video only the screen state is sent to the listener and
     * windowStyle stays LARGE; a portrait video also returns to NORMAL. In NORMAL mode a stream
     * that is really playing is minimized through the listener, and anything else falls back to
     * stop-and-reload.
     */
    private void onBackClick() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (LivePlayerManager.getInstance().getVideoWidth() > LivePlayerManager.getInstance().getVideoHeight()) {
                if (pullListener != null) {
                    pullListener.updateScreenState(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.updateScreenState(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else {
            if (LivePlayerManager.getInstance().isStarted() && !LivePlayerManager.getInstance().isPaused()
                    && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                if (pullListener != null) {
                    // Decided before minimizing: if a float window is allowed, onPause will not
                    // pause the player that keeps playing in it.
                    resumeAllowed = !DanmakuSettings.canShowFloatWindow(context);
                    pullListener.onMinimize(liveParams, sourceUrl);
                }
            } else {
                onStatusOperateClick();
            }
        }
    }

    /**
     * Only a logged-in user can forward; the live attachment is built from liveParams and the
     * source URL, and the source type 9 is passed to ForwardHelper as is.
     */
    private void onForwardClick() {
        if (LoginManager.getInstance(context)
                .isLoggedIn()) {
            Attachment attachment = ForwardHelper.createLiveAttachment(liveParams, sourceUrl);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            ForwardHelper.forward(context, sourceData);
        }
    }

    private void onStatusOperateClick() {
        refresh();
    }

    /**
     * Opens the red-paper list for this stream; category 12 is passed as is. The count is parsed
     * from rewardCount's text by dropping its last character, which getRewardCount writes as "N人":
     * "25人" gives 25.
     */
    private void openRedPaperList() {
        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", puid);
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        bundle.putInt("redPaperCount", Integer.valueOf(rewardCount.getText()
                .subSequence(0, rewardCount.getText()
                        .length() - 1)
                .toString()));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * A LARGE request goes through setWindowStyle, whose 200 ms delay and landscape check apply;
     * NORMAL is applied at once.
     */
    private void toggleWindowStyle() {
        if (WindowStyle.NORMAL.equals(windowStyle)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * One instance is kept so removePlayerCallback in onDestroy can remove the same object that
     * was added.
     */
    private final PlayerCallback playerListener = new PlayerEventAdapter();

    private class PlayerEventAdapter implements PlayerCallback {

        @Override
        public void onReset() {
        }

        /**
         * Errors do not stop the stream; scheduleRetry re-prepares it after 3 seconds if it is
         * still started and not paused.
         */
        @Override
        public void onError() {
            scheduleRetry();
        }

        @Override
        public void onBufferingStart() {
            showLoading();
        }

        @Override
        public void onBufferingEnd() {
            hideLoading();
        }

        /**
         * Shows the pull spinner while the player reconnects, only if a player instance exists.
         */
        @Override
        public void onReconnect() {
            if (LivePlayerManager.getInstance().getPlayer() != null) {
                showLoading();
            }
        }

        @Override
        public void onRenderingStart() {
            hideLoading();
        }

        /**
         * Stores the real video size in the manager and, when both sides are positive, reapplies
         * the current window style so the layout uses the video's aspect ratio instead of the
         * screen's. Scaling mode 2 is applied before start.
         */
        @Override
        public void onPrepared() {
            hideLoading();
            LivePlayerManager.getInstance().setVideoWidth(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
            LivePlayerManager.getInstance().setVideoHeight(LivePlayerManager.getInstance().getPlayer().getVideoHeight());
            if (LivePlayerManager.getInstance().getVideoWidth() > 0 && LivePlayerManager.getInstance().getVideoHeight() > 0) {
                setWindowStyle(windowStyle);
            }
            Log.d("live_tag", "Video Width : " + LivePlayerManager.getInstance().getVideoWidth() + " Height : " +
                    LivePlayerManager.getInstance().getVideoHeight());
            LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
            LivePlayerManager.getInstance().getPlayer().start();
        }

        /**
         * Ignored until onPrepared has stored a size and when the new size equals the stored one,
         * so only a real mid-stream size change re-lays out the view.
         */
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sARNumerator,
                                       int sARDenominator) {
            if (LivePlayerManager.getInstance().getVideoWidth() <= 0 || LivePlayerManager.getInstance().getVideoHeight() <= 0 || (width ==
                    LivePlayerManager.getInstance().getVideoWidth() &&
                    height ==
                            LivePlayerManager.getInstance().getVideoHeight())) {
                return;
            }
            // The stored size is read back from the player itself rather than from the callback
            // arguments.
            LivePlayerManager.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
            LivePlayerManager.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
            // In LARGE mode a landscape video asks the listener for the landscape screen state,
            // while a portrait video re-enters fullscreen 200 ms after the LayoutChangeEvent and
            // then reports the measured size. NORMAL simply recomputes the small layout.
            switch (windowStyle) {
                case LARGE:
                    if (LivePlayerManager.getInstance().getVideoWidth() > LivePlayerManager.getInstance().getVideoHeight()) {
                        if (pullListener != null) {
                            pullListener.updateScreenState(false, false, true, false);
                        }
                    } else {
                        EventBus.getDefault()
                                .post(new LayoutChangeEvent());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enterFullscreen();
                                if (pullListener != null) {
                                    pullListener.onPlayerSizeChanged(liveParams,
                                            windowStyle,
                                            playerContent.getWidth(),
                                            playerContent.getHeight());
                                }
                            }
                        }, 200);
                    }
                    break;
                case NORMAL:
                    enterNormal();
                    break;
                default:
                    break;
            }

            if (LivePlayerManager.getInstance().getPlayer() != null) {
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }
    }

    /**
     * Status callback for the whole manager: it returns at once when the activity is finishing or
     * the stream name is not the current one.
     */
    private final PlayerStatusListener playerStatusListener = new PlayerStatusListener() {
        @Override
        public void onStatusChanged(String streamName, int status) {
            if (ActivityUtils.isFinishing(context)) {
                return;
            }
            if (liveParams == null || !StringUtils2.isEqual(streamName, liveParams.getStreamName())) {
                return;
            }
            // For the user's own stream this returns before the poll below is re-armed, so polling
            // stops for it.
            if (status != SKIP_CODE) {
                if (isOwnLive(liveParams)) {
                    return;
                }
                // Status 0 shows "直播尚未开始" with a close button whose handler reloads the stream,
                // and stops playback.
                if (status == 0) {//拉流未开始
                    showError(false, "直播尚未开始", "关闭", closeClickListener);
                    stopPlayback();
                } else if (status == 1) {
                    // Status 1 opens the stream only if it is not started, so repeated status-1
                    // polls do not restart playback.
                    if (!LivePlayerManager.getInstance().isStarted()) {
                        showLoading();
                        startPlayback();
                        hideStatus();
                    }
                } else if (status == 3) {
                    // Status 3 keeps the spinner turning beside its message with no button and
                    // stops playback until a later status 1 restarts it.
                    showError(true, "主播中断了直播，请稍后...", null, null);
                    stopPlayback();
                } else if (status == 4) {//拉流结束
                    showError(false, "直播已结束", "关闭", closeClickListener);
                    stopPlayback();
                }
            }
            // Every status except 4 re-arms the poll: 5 seconds later refreshRunnable calls
            // requestPlayInfo again. Status 4 ends the poll.
            if (status != 4) {
                hideControlsHandler.removeCallbacksAndMessages(null);
                hideControlsHandler.postDelayed(refreshRunnable, 5000);
            }
        }
    };

    /**
     * Each room entry schedules the next enter-room request 10 seconds later, replacing any
     * pending one.
     */
    private final PlayerBufferListener bufferListener = new PlayerBufferListener() {
        @Override
        public void onRoomEntered() {
            reloadHandler.removeCallbacksAndMessages(null);
            reloadHandler.postDelayed(delayedReloadRunnable, 10000);
        }
    };

    private final Runnable delayedReloadRunnable = new Runnable() {
        @Override
        public void run() {
            sendEnterRoom();
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestPlayInfo();
        }
    };

    /**
     * Handler for the "关闭" button on error panels; it stops the stream and asks the listener to
     * reload it, as onStatusOperateClick does.
     */
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * Connects the player's video output to the TextureView for as long as the texture lives.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new
            TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                                      int height) {
                    surfaceTexture = surface;
                    // A Surface is created only once per texture; if no player exists at that
                    // moment the surface is kept but not attached.
                    if (LivePlayerView.this.surface == null) {
                        LivePlayerView.this.surface = new Surface(surfaceTexture);
                        if (LivePlayerManager.getInstance().getPlayer() != null) {
                            LivePlayerManager.getInstance().getPlayer().setSurface(LivePlayerView.this.surface);
                        }
                    }
                }

                // Reapplies scaling mode 2 after a resize, but only while the player is playing.
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                        int height) {
                    if (LivePlayerManager.getInstance().getPlayer() != null && LivePlayerManager.getInstance().getPlayer()
                            .isPlaying()) {
                        LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }

                // The player is detached before the Surface is released so it never draws into a
                // released surface; returning true lets TextureView release the SurfaceTexture
                // itself.
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if (LivePlayerManager.getInstance().getPlayer() != null) {
                        LivePlayerManager.getInstance().getPlayer().setSurface(null);
                    }
                    if (LivePlayerView.this.surface != null) {
                        LivePlayerView.this.surface.release();
                        LivePlayerView.this.surface = null;
                    }
                    surfaceTexture = null;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };

    /**
     * NORMAL is applied at once. For LARGE a LayoutChangeEvent is posted first and switchToLarge
     * runs 200 ms later on uiHandler, giving subscribers time to react before the view measures
     * playerContent.
     */
    private void setWindowStyle(WindowStyle windowStyle) {
        switch (windowStyle) {
            case NORMAL:
                enterNormal();
                break;
            case LARGE:
                EventBus.getDefault()
                        .post(new LayoutChangeEvent());
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchToLarge();
                    }
                }, 200);
                break;
        }
    }

    /**
     * A landscape video (width > height) only asks the listener for the landscape screen state and
     * leaves windowStyle as it is. A portrait or unknown-size video (0 × 0 is not landscape) is
     * made fullscreen in place, and the measured size is reported.
     */
    private void switchToLarge() {
        if (LivePlayerManager.getInstance().getVideoWidth() > LivePlayerManager.getInstance().getVideoHeight()) {
            if (pullListener != null) {
                pullListener.updateScreenState(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.updateScreenState(true, false, false, false);
            }
            enterFullscreen();
            if (pullListener != null) {
                pullListener.onPlayerSizeChanged(liveParams,
                        windowStyle,
                        playerContent.getWidth(),
                        playerContent.getHeight());
            }
        }
    }

    /**
     * Fills the parent and sizes the texture to the full display height with the video's
     * width-to-height ratio: a 720 × 1280 video on a 1920-pixel-high display gets 1920 × 0.5625 =
     * 1080 px wide. It also shows danmaku, fetches the reward count and shows the LARGE controls.
     */
    private void enterFullscreen() {
        windowStyle = WindowStyle.LARGE;
        WindowManager systemService = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        systemService.getDefaultDisplay()
                .getMetrics(outMetrics);

        int layoutHeight = outMetrics.heightPixels;

        ViewGroup.LayoutParams pcParams = playerContent.getLayoutParams();
        pcParams.width = LayoutParams.MATCH_PARENT;
        pcParams.height = LayoutParams.MATCH_PARENT;
        playerContent.setLayoutParams(pcParams);
        playerContent.setBackgroundColor(context.getResources()
                .getColor(R.color.black));
        playerContent.invalidate();

        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // The ratio is computed in float; if the stored height is 0, the division gives a
        // non-finite value before the int cast.
        float fitWradio = (float) LivePlayerManager.getInstance().getVideoWidth() / LivePlayerManager.getInstance().getVideoHeight();
        int layoutWidth = (int) (layoutHeight * fitWradio);
        params.width = layoutWidth;
        params.height = layoutHeight;
        textureView.setLayoutParams(params);
        showVideo();

        danmakuLayout.show();
        getRewardCount();
        showControls(true);
    }

    /**
     * Holds the height at playerHeight and derives the texture width from the video's aspect ratio
     * when it is known, or else from the screen's. The listener receives playerHeight rather than
     * the measured height, because getWidth and getHeight still return the previous layout's
     * values.
     */
    private void enterNormal() {
        windowStyle = WindowStyle.NORMAL;

        if (!(LivePlayerManager.getInstance().getVideoWidth() <= 0 || LivePlayerManager.getInstance().getVideoHeight() <= 0)) {
            float fitWradio = (float) LivePlayerManager.getInstance().getVideoWidth() / LivePlayerManager.getInstance()
                    .getVideoHeight();
            // Example: a 1280 × 720 video with playerHeight 480 gives 480 × 1.777… = 853 px wide.
            int layoutWidth = (int) ((float) playerHeight * fitWradio);
            int layoutHeight = playerHeight;
            ViewGroup.LayoutParams pcParams =
                    playerContent.getLayoutParams();
            pcParams.width = LayoutParams.MATCH_PARENT;
            pcParams.height = layoutHeight;
            playerContent.setLayoutParams(pcParams);
            playerContent.setBackgroundColor(context.getResources()
                    .getColor(R.color.black));

            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            params.width = layoutWidth;
            params.height = layoutHeight;

            textureView.setLayoutParams(params);
            showVideo();
            playerContent.invalidate();
        } else {
            // Before the video size is known the screen aspect is used: on 1080 × 1920 with
            // playerHeight 640 the texture is 360 px wide.
            int layoutWidth = (int) ((float) playerHeight * screenWidth / screenHeight);
            int layoutHeight = playerHeight;
            ViewGroup.LayoutParams pcParams =
                    playerContent.getLayoutParams();
            pcParams.width = LayoutParams.MATCH_PARENT;
            pcParams.height = layoutHeight;
            playerContent.setLayoutParams(pcParams);
            playerContent.setBackgroundColor(context.getResources()
                    .getColor(R.color.black));

            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            params.width = layoutWidth;
            params.height = layoutHeight;

            textureView.setLayoutParams(params);
            showVideo();
            playerContent.invalidate();
        }
        // Danmaku shows only in LARGE mode, so it is hidden here, and the NORMAL controls are
        // shown.
        danmakuLayout.hide();
        showControls(true);
        if (pullListener != null) {
            pullListener.onPlayerSizeChanged(liveParams,
                    windowStyle,
                    playerContent.getWidth(),
                    playerHeight);
        }
    }

    /**
     * Runs 10 seconds after the controls are shown; it hides the bars but keeps the chat bar and
     * counters in LARGE mode.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            updateControls(false, true);
        }
    };

    /**
     * Retries only while the stream is started and not paused; otherwise it just clears the
     * spinner. The player is soft-reset and re-prepared with its own current data source, so the
     * URL does not have to be stored here.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!LivePlayerManager.getInstance().isStarted() || LivePlayerManager.getInstance().isPaused()) {
                hideLoading();
            } else {
                try {
                    if (LivePlayerManager.getInstance().getPlayer() != null) {
                        LivePlayerManager.getInstance().getPlayer().softReset();
                        LivePlayerManager.getInstance().getPlayer()
                                .setDataSource(LivePlayerManager.getInstance().getPlayer()
                                        .getDataSource());
                        LivePlayerManager.getInstance().getPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fetches the stream's red-paper list on rewardExecutor and writes the total count as "N人"
     * back on the UI thread; openRedPaperList later parses that text. The flag stops overlapping
     * requests.
     */
    private void getRewardCount() {
        if (rewardLoading) {
            return;
        }
        rewardLoading = true;
        rewardExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (rewardExecutor.isShutdown()) {
                    return;
                }
                // The numeric arguments 12, 1 and 3 are passed to ApiUrls as they are.
                String url = ApiUrls.getRedPaperListUrl(userInfo.getId(), 12, liveParams.getStreamName(), 1, 3);
                try {
                    String resData = FileDownloader.getString(url);
                    if (!StringUtils2.isEmpty(resData)) {
                        Result result = new Result<>();
                        result.setRawData(resData);
                        // The result status must equal 1 before the list data is read; other
                        // statuses and empty responses leave the count text unchanged.
                        DataParser.parseList(context, result, RedPaper.class);
                        if (result.getStatus() == 1) {
                            final ListData listData = (ListData) result.getData();
                            if (uiHandler == null || getContext() == null) {
                                return;
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityUtils.isFinishing(getContext())) {
                                        return;
                                    }
                                    // Posted to uiHandler because views may only be touched on the
                                    // thread that created them; a finishing activity is skipped.
                                    rewardCount.setText(listData.getAllCount() + "人");
                                    rewardLoading = false;
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Passing true always runs the show branch of updateControls, so enterNormal and
     * enterFullscreen show the controls and flip controlsVisible whatever its value was.
     */
    private void showControls(boolean needUpdateControls) {
        updateControls(needUpdateControls, false);
    }

    /**
     * The show branch sets visibilities for the current window style and schedules the auto-hide
     * 10 seconds later; the hide branch hides the bars and buttons, and in LARGE mode keepChatBar
     * decides whether the chat bar and counters stay. Any pending auto-hide is cancelled first, so
     * repeated taps restart the 10-second count.
     */
    private void updateControls(boolean needUpdateControls, boolean keepChatBar) {
        uiHandler.removeCallbacks(hideControlsRunnable);
        if (needUpdateControls) {
            controlsVisible = !controlsVisible;
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                topBar.setVisibility(VISIBLE);
                danmuSwitch.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                liveChatBar.setVisibility(GONE);
                rewardCount.setVisibility(GONE);
                praiseCount.setVisibility(GONE);
                updateNoteLayout();
                btnScreenShot.setVisibility(VISIBLE);
                btnWriteNote.setVisibility(GONE);
                tvQuickRemark.setVisibility(GONE);
                quickRemarkView.setVisibility(GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                topBar.setVisibility(VISIBLE);
                danmuSwitch.setVisibility(VISIBLE);
                bottomBar.setVisibility(GONE);
                liveChatBar.setVisibility(VISIBLE);
                // The chat bar is reset each time LARGE controls are shown.
                liveChatBar.reset();
                liveChatBar.getEditText()
                        .setBackgroundResource(R.drawable.bg_edittext_circular_bead_white_play);
                rewardCount.setVisibility(VISIBLE);
                praiseCount.setVisibility(VISIBLE);
                updateNoteLayout();
                btnScreenShot.setVisibility(VISIBLE);
                btnWriteNote.setVisibility(VISIBLE);
                tvQuickRemark.setVisibility(VISIBLE);
                quickRemarkView.setVisibility(GONE);
            }
            uiHandler.postDelayed(hideControlsRunnable, 10000);
        } else {
            controlsVisible = !controlsVisible;
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
            updateNoteLayout();
            btnScreenShot.setVisibility(GONE);
            btnWriteNote.setVisibility(GONE);
            tvQuickRemark.setVisibility(GONE);
            quickRemarkView.setVisibility(GONE);
            if (WindowStyle.LARGE.equals(windowStyle)) {
                if (keepChatBar) {
                    liveChatBar.setVisibility(VISIBLE);
                    liveChatBar.getEditText()
                            .setBackgroundResource(R.drawable
                                    .bg_edittext_circular_bead_white_play);
                    rewardCount.setVisibility(VISIBLE);
                    praiseCount.setVisibility(VISIBLE);
                } else {
                    liveChatBar.setVisibility(GONE);
                    rewardCount.setVisibility(GONE);
                    praiseCount.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * In LARGE mode on a landscape display the note buttons sit at the right edge above the
     * quick-remark button; otherwise they are centred vertically at the right edge. Passing 0 to
     * addRule removes that rule, so switching modes leaves no stale rule behind.
     */
    private void updateNoteLayout() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay()
                    .getMetrics(displaymetrics);
            if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
                // 横屏
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) noteLayout
                        .getLayoutParams();
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.tv_quick_remark);
                noteLayout.setLayoutParams(layoutParams);
            } else {
                // 竖屏
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) noteLayout
                        .getLayoutParams();
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                noteLayout.setLayoutParams(layoutParams);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) noteLayout.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
            noteLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Any pending retry is replaced, so a burst of errors leads to one retry 3 seconds after the
     * last; a stopped or paused stream is not retried.
     */
    private void scheduleRetry() {
        uiHandler.removeCallbacks(retryRunnable);
        if (LivePlayerManager.getInstance().isStarted() && !LivePlayerManager.getInstance().isPaused()) {
            showLoading();
            uiHandler.postDelayed(retryRunnable, 3000);
        }
    }

    /**
     * Optional host callback; every call on it is null-checked, so without one the view cannot
     * reload, minimize or report size.
     */
    private PullListener pullListener;
    /**
     * Created on the thread that builds the view; it runs the delayed window-style switch,
     * auto-hide, retries and background results.
     */
    private final Handler uiHandler = new Handler();

    public void setOnPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    private View playerContent;

    private TextureView textureView;

    private DanmakuLayout danmakuLayout;

    private View focusPanel;

    private ProgressBar pbPullLoading;

    private View statusPanel;
    private ProgressBar pbLoading;
    private TextView tvStatus;
    private Button btnStatusOperate;

    private View topBar;
    private ImageButton ibtnLeft;
    private CircleImageView ivAnchor;
    private TextView tvAnchor;
    private SwitchCompat danmuSwitch;
    private ImageButton ibtnForward;
    private ImageButton ibtnRight;

    private View bottomBar;
    private ImageButton ibtnZoom;

    /**
     * Always consumes the back press and runs the same logic as the top-left button.
     */
    public boolean onBackPressed() {
        onBackClick();
        return true;
    }

    /**
     * Returns an empty string when no player exists; otherwise the player's current position is
     * formatted by TimeFormatter.
     */
    public String getDanmakuTimeBySecond() {
        return LivePlayerManager.getInstance().getPlayer() == null ? "" : TimeFormatter.formatDanMuTime(LivePlayerManager.getInstance().getPlayer()
                .getCurrentPosition());
    }

    /**
     * Replaces the note, screenshot and quick-remark buttons with the quick-remark panel;
     * selecting a remark or tapping the video restores them.
     */
    private void showQuickRemark() {
        tvQuickRemark.setVisibility(GONE);
        btnWriteNote.setVisibility(GONE);
        btnScreenShot.setVisibility(GONE);
        quickRemarkView.setVisibility(VISIBLE);
    }

    private void onWriteNoteClick() {
        sendNote(false);
    }

    private void onScreenShotClick() {
        sendNote(true);
    }

    /**
     * Builds a note whose thumbData is "streamName_vdoid" and whose single attachment is
     * liveParams as JSON with the live title. With captureScreen the current frame is saved to the
     * image cache and attached; the elapsedRealtime suffix gives each capture its own file name.
     */
    private void sendNote(boolean captureScreen) {
        String thumbData = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        ArrayList<Attachment> attachs = new ArrayList<>();
        attachs.add(ForwardHelper.createAttachment(JSON.toJSONString(liveParams), liveParams.getLiveTitle()));
        ArrayList<ForwardPictureInfo> showCapturePics = new ArrayList<>();
        if (captureScreen) {
            ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
            Bitmap screenShot = LivePlayerManager.getInstance().getPlayer().getScreenShot();
            String localFilePath = ImageCache.getCachePath("live_screenshot_" + SystemClock.elapsedRealtime());
            ActivityUtils.saveBitmap(screenShot, localFilePath);
            forwardPictureInfo.setLocalPath(localFilePath);
            showCapturePics.add(forwardPictureInfo);
        }
        // The fixed int and boolean arguments are passed to NoteLauncher as they are.
        noteSender.createNote(2, thumbData, attachs, false, false, true, false, true, showCapturePics);
    }

    /**
     * Incoming danmaku is drawn only while the view is shown and in LARGE mode; the others are
     * dropped, not queued.
     */
    @Subscribe
    public void onAddDanmakuEvent(AddDanmakuEvent event) {
        if (!isShown() || !WindowStyle.LARGE.equals(windowStyle)) {
            return;
        }
        CharSequence danmakuText = event.getContent();
        master.flame.danmaku.danmaku.model.d danmaku =
                danmakuLayout.createDanmaku(danmakuText);
        danmakuLayout.sendDanmaku(danmaku);
    }

    @Subscribe
    public void updatePraiseCount(PraiseCountEvent event) {
        praiseCount.setText(event.getCount());
    }

    /**
     * Keeps the forbidden flag and updates the chat bar at once, so the hint shows whether the
     * user is silenced.
     */
    @Subscribe
    public void updateChatForbidden(ChatForbiddenEvent event) {
        chatForbidden = event.isForbidden();
        updateChatEnabled();
    }

    private void updateChatEnabled() {
        if (chatForbidden) {
            liveChatBar.setSilent(true);
            liveChatBar.getEditText()
                    .setHint(R.string.silenting);
        } else {
            liveChatBar.setSilent(false);
            liveChatBar.getEditText()
                    .setHint(R.string.topic_not_empty);
        }
    }

    /**
     * Chat is sent only in LARGE mode: the text is posted as a SendDanmakuEvent, echoed locally as
     * "realName：text" and the input is cleared.
     */
    @Override
    public void onSend(CharSequence remark) {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            EventBus.getDefault()
                    .post(new SendDanmakuEvent(remark));
            String danmaku = realName + "：" + remark;
            master.flame.danmaku.danmaku.model.d mDanmaku = danmakuLayout.createDanmaku(danmaku);
            danmakuLayout.sendDanmaku(mDanmaku);
            liveChatBar.getEditText()
                    .setText("");
        }
    }

    /**
     * Only logged-in users can reward. Without a live id in liveParams the id is first fetched on
     * liveIdExecutor from the "liveId" field of the JSON reply, and the page then opens on the UI
     * thread; failures are only logged and no page opens.
     */
    @Override
    public void onReward(Button btnLike) {
        if (!LoginManager.getInstance(context).isLoggedIn()) {
            return;
        }
        if (StringUtils2.isBlank(liveParams.getLiveId())) {
            liveIdExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (liveIdExecutor.isShutdown()) {
                        return;
                    }
                    String url = ApiUrls.getLiveIdUrl(liveParams.getStreamName(), liveParams.getVdoid());
                    try {
                        String resData = FileDownloader.getString(url);
                        JSONObject jsonObject = new JSONObject(resData);
                        final int liveId = jsonObject.getInt("liveId");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                openRewardPage("live" + liveId);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("live_tag", Log.getStackTraceString(e));
                    }
                }
            });
        } else {
            // With a known live id the page opens at once, using "live" plus the id as the sid.
            openRewardPage("live" + liveParams.getLiveId());
        }
    }

    /**
     * Opens the reward web page with a form-encoded POST body: category 12, the stream's puid, the
     * given sid and RedPaperParam as JSON. The RedPaperParam's own sid is the stream name, while
     * the body's sid is the "live…" id. Any exception is printed and no page opens.
     */
    private void openRewardPage(String sid) {
        try {
            RedPaperParam redPaperParam = new RedPaperParam();
            redPaperParam.setAppid("1");
            redPaperParam.setName(liveParams.getViewerName());
            redPaperParam.setDiscription(getContext().getString(R.string.live_reward));
            redPaperParam.setStype("8");
            redPaperParam.setSid(liveParams.getStreamName());
            redPaperParam.setLiveInfo(liveParams);
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle(context.getString(R.string.common_reward));
            params.setUrl(ApiUrls.getRewardUrl());
            params.setUseClientTool(2);
            params.setPostData(String.format("category=%d&puid=%s&sid=%s&res=%s",
                    12, puidOf(liveParams), sid,
                    JsonParser.getInstance()
                            .toJson(redPaperParam)));
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInputClick() {
    }

    /**
     * Scales the like button 10% about its centre for 300 ms and posts a PraiseEvent; the
     * displayed count changes only when a PraiseCountEvent arrives.
     */
    @Override
    public void onPraise(Button btnLike) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        btnLike.startAnimation(scaleAnimation);
        EventBus.getDefault()
                .post(new PraiseEvent());
    }

    @Override
    public void onGift(Button btnGift) {

    }

    /**
     * Public entry to the NORMAL layout with no delay.
     */
    public void enterNormalMode() {
        enterNormal();
    }

    /**
     * Public entry to fullscreen that skips setWindowStyle's 200 ms delay and landscape check,
     * then reports the measured size to the listener.
     */
    public void enterLargeMode() {
        enterFullscreen();
        if (pullListener != null) {
            pullListener.onPlayerSizeChanged(liveParams,
                    windowStyle,
                    playerContent.getWidth(),
                    playerContent.getHeight());
        }
    }
}
