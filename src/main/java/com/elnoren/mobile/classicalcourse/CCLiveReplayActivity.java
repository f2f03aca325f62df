/*
 * Plays back a recorded live class, either from a downloaded file or streamed over the network,
 * with the replay SDK driving an IjkMediaPlayer that renders into a TextureView while a DocView
 * shows the slides. onCreate runs loadParams, initViews, bindListeners and initPlayer in that
 * order; the replay is started once the TextureView's surface exists, and onPrepared then starts
 * playback along with the one-second progress and chat ticks. The video and the document trade
 * places between the large docContainer slot and the small draggable videoContainer, and layout
 * steps that read getBottom() are posted after a delay. The isLocal flag picks between the local
 * and remote replay singletons at each of its SDK calls, and historical chat arrives through two
 * listener classes that fill the shared CCChatCache and the danmaku layer.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.DanmakuItem;
import com.elnoren.mobile.live.DanmakuLayout;
import com.elnoren.mobile.live.LiveDragLayout;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.common.JsonParser;
import com.gartetor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own listener for the texture surface, the replay control overlay, the notice overlay
 * and four player events, so every callback reads and writes the same fields declared below.
 */
public class CCLiveReplayActivity extends CCBaseLiveActivity
        implements TextureView.SurfaceTextureListener, ReplayOperationView.ReplayOperationListener,
        CCNoticeLayout.CCNoticeListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Intent extra keys: EXTRA_IS_LOCAL selects file playback, EXTRA_PARAMS carries the network
     * replay parameters, and when that parcel is absent the two integer extras supply the course
     * and chapter ids used for the local database lookup.
     */
    public static final String EXTRA_IS_LOCAL = "is_local";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_COURSE_ID = "course_id";
    public static final String EXTRA_CHAPTER_ID = "chapter_id";

    /**
     * Null when the activity was opened with only the integer course and chapter extras.
     */
    private CCParams params;
    private boolean isLocal;
    /**
     * Set only in local mode and only when the database returns a row; every reader checks it for
     * null, and without it no title, file path or share data is available.
     */
    private CCChapterEntity chapter;      // 有可能为null

    /**
     * Identifier of the signed-in user, used only to restrict the local chapter query to that
     * user's rows.
     */
    private String puid;

    private CCChatLayout chatLayout;
    private CCNoticeLayout noticeLayout;
    private LiveDragLayout dragLayout;
    private RelativeLayout videoContainer;
    private RelativeLayout docContainer;
    private TextureView textureView;
    private DocView docView;

    private IjkMediaPlayer player;
    private Surface surface;

    /**
     * NORMAL is the portrait layout with chat below the video, LARGE the landscape layout with
     * chat hidden; only resetNormalStyle and enterLargeStyle change it, and the layout methods
     * branch on it.
     */
    private CCWindowStyle windowStyle = CCWindowStyle.NORMAL;

    private DanmakuLayout danmakuLayout;
    private ReplayOperationView controlLayout;
    private WindowManager windowManager;
    /**
     * Replaced in initScreenSize with a 16:9 height derived from the screen width; the 600 only
     * holds until then.
     */
    private int videoHeight = 600;
    /**
     * Size in dp of the small floating box, converted to pixels at each use so it follows the
     * screen density.
     */
    private int smallWidth = 116;           // 小图DP
    private int smallHeight = 86;           // 小图DP

    /**
     * Three separate handlers let removeCallbacksAndMessages(null) on one (progress or chat) clear
     * its own tasks without cancelling the delayed layout and restart tasks held by mainHandler.
     */
    private final Handler mainHandler = new Handler();
    private final Handler progressHandler = new Handler();
    private final Handler chatHandler = new Handler();
    /**
     * Last known player position in ms; startPlayback seeks to it and onScrolled measures its
     * offset from it, and it is reset to 0 once playback reaches the end.
     */
    private long playPosition;
    /**
     * Runs refreshChat, which re-posts this same runnable, giving a chat refresh about once per
     * second until chatHandler is cleared.
     */
    private Runnable chatRunnable = new Runnable() {
        @Override
        public void run() {
            refreshChat();
        }
    };

    private LocalChatListener localChatListener = new LocalChatListener();
    private RemoteChatListener remoteChatListener = new RemoteChatListener();
    private final DWLiveLocalReplay localReplay = DWLiveLocalReplay.getInstance();      // 直播本地录制
    private final DWLiveReplay remoteReplay = DWLiveReplay.getInstance();               // 直播点播

    /**
     * Shared instances so removeCallbacks can find and cancel exactly the task that was posted
     * earlier.
     */
    private final ProgressRunnable progressRunnable = new ProgressRunnable();
    private final RestartRunnable restartRunnable = new RestartRunnable();

    /**
     * Read by onPrepared to decide whether the prepared player keeps playing or is paused right
     * away; cleared by network notices and by reaching the end, set by the play/pause control.
     */
    private boolean playWhenReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag added here is cleared again in onDestroy.
        super.onCreate(savedInstanceState);

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_cc_replay);

        initAll();
    }

    private void initAll() {
        // Order matters: the views read isLocal, chapter and params from loadParams, the listeners
        // need the views, and initPlayer hands docView to the SDK.
        loadParams();
        initViews();
        bindListeners();
        initPlayer();
    }

    private void loadParams() {
        // Assumes a signed-in user; the puid feeds the local query below.
        puid = LoginManager.getInstance(this).getCurrentUser().getPuid();

        isLocal = getIntent().getBooleanExtra(EXTRA_IS_LOCAL, false);
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);

        int courseId;
        int chapterId;
        // A network launch carries the ids as strings inside CCParams and they are parsed here; a
        // file launch passes them as int extras that default to 0 when missing.
        if (params != null) {
            // 在线
            courseId = Integer.valueOf(params.getCourseId());
            chapterId = Integer.valueOf(params.getChapterId());
        } else {
            // 离线
            courseId = getIntent().getIntExtra(EXTRA_COURSE_ID, 0);
            chapterId = getIntent().getIntExtra(EXTRA_CHAPTER_ID, 0);
        }

        // Looks up the downloaded chapter for this user, course and chapter id; with no match
        // chapter stays null and the local replay is never configured.
        if (isLocal) {
            // 查询本地记录
            String where = "puid=" + puid + " and course_id=" + courseId + " and id=" + chapterId;

            CCChapterDao dao = CCChapterDao.getInstance(this);
            List<CCChapterEntity> chapterList = dao.query(where);
            // Only the first matching row is used.
            if (chapterList != null && chapterList.size() > 0) {
                chapter = chapterList.get(0);
            }
        }

        initScreenSize();

        // Empties the process-wide chat cache so messages from an earlier replay do not appear
        // before this replay's history arrives.
        CCChatCache.getInstance().clear();
    }

    private void initScreenSize() {
        windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        // A 16:9 box at full width: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px after
        // truncation.
        videoHeight = (int) (outMetrics.widthPixels * 9f / 16f);
    }

    private void initViews() {
        setupVideoViews();
        setupDocViews();
        setupChatViews();
    }

    private void setupVideoViews() {
        docContainer = (RelativeLayout) findViewById(R.id.doc_container);

        // The TextureView goes in at index 0 of docContainer; the rest of the code treats index 0
        // as the main content slot and swaps the video or the document in and out of it.
        textureView = new TextureView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        docContainer.addView(textureView, 0, lp);

        // 弹幕区域
        danmakuLayout = new DanmakuLayout(this);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = ScreenUtil.dpToPx(this, 50);
        lp.bottomMargin = ScreenUtil.dpToPx(this, 50);
        docContainer.addView(danmakuLayout, 1, lp);
        danmakuLayout.start(3);
        // Starts hidden; enterLargeStyle and the danmaku toggle later call show on it.
        danmakuLayout.setVisibility(View.INVISIBLE);

        controlLayout = new ReplayOperationView(this);
        controlLayout.setOnCCReplayOperationListener(this);
        // The title comes from the local chapter row when one was found, otherwise from the
        // network parameters.
        if (isLocal) {
            // 需要Chapter下载, 设置视频或课程标题
            if (chapter != null) {
                controlLayout.setCourseName(chapter.getCourseName());
            }
        } else {
            controlLayout.setCourseName(params.getTitle());
        }
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Control overlay at index 2, above the video and the danmaku, so it receives touches
        // first.
        docContainer.addView(controlLayout, 2, lp);

        noticeLayout = new CCNoticeLayout(this);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Notice overlay at index 3, the topmost child; it stays hidden until a network notice is
        // shown.
        docContainer.addView(noticeLayout, 3, lp);
        noticeLayout.setVisibility(View.GONE);

        // Fixes the main slot to the full width and the 16:9 height computed in initScreenSize.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        docContainer.setLayoutParams(lp);
    }

    private void setupDocViews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docView = new DocView(this);
        // The document only displays pages; it is made inert so taps fall through to whatever
        // contains it.
        docView.setClickable(false);
        docView.setEnabled(false);
        docView.setLayoutParams(lp);

        // videoContainer is the second slot; it starts full width holding the document and later
        // becomes the small draggable box.
        videoContainer = new RelativeLayout(this);
        videoContainer.addView(docView);
        videoContainer.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
        int padding = ScreenUtil.dpToPx(this, 2f);
        // Only a 2 dp bottom padding in the full-width state; the small-box states pad all four
        // sides.
        videoContainer.setPadding(0, 0, 0, padding);
        videoContainer.setClickable(false);
        videoContainer.setEnabled(false);

        dragLayout = (LiveDragLayout) findViewById(R.id.video_draglayout);
        dragLayout.addView(videoContainer, 0);
        // Dragging stays off while the second slot spans the full width; the swap and large
        // layouts turn it on.
        dragLayout.setDragEnable(false);
        dragLayout.setDragView(videoContainer);
        dragLayout.setVisibility(View.VISIBLE);

        // Posted so that docContainer has been laid out; before the first layout pass getBottom()
        // returns 0 and the slot would sit on top of the main view.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                lp.setMargins(0, docContainer.getBottom(), 0, 0);
                videoContainer.setLayoutParams(lp);
            }
        }, 200);
    }

    private void setupChatViews() {
        chatLayout = (CCChatLayout) findViewById(R.id.chat_layout);
        // The 300 ms delay runs after the 200 ms task above has moved videoContainer, so its
        // getBottom() reflects the new position when chat is placed under it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, videoContainer.getBottom(), 0, 0);
                chatLayout.setLayoutParams(params);
                // Replay has no chat input, so the input row is hidden and the list gets 16 dp of
                // top padding instead.
                chatLayout.getInputLayout().setVisibility(View.GONE);
                chatLayout.getChatRecyclerView().setPadding(0, ScreenUtil.dpToPx(CCLiveReplayActivity.this, 16), 0, 0);
            }
        }, 300);
    }

    private void bindListeners() {
        noticeLayout.setOnCCToastListener(this);
        textureView.setSurfaceTextureListener(this);

        // Tapping the second slot swaps video and document; it only reacts while the slot is
        // clickable, which the small-box states set.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoAndDoc();
            }
        });
    }

    private void swapVideoAndDoc() {
        // Index 0 of docContainer holds either the DocView or the TextureView, and videoContainer
        // holds the other, so removing index 0 of both and re-adding crosswise exchanges them.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示视频
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Re-inserted at index 0 so the danmaku, control and notice overlays at higher indices
            // stay drawn above the main view.
            docContainer.addView(textureView, 0, lp);

            // The document shrinks to the small box size to fit in the second slot.
            lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
            docView.setLayoutParams(lp);
            videoContainer.addView(docView);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_small_video);
            // Only NORMAL repositions the box under the main slot at the right edge; in LARGE the
            // box keeps its bottom-right placement from layoutLarge.
            if (windowStyle == CCWindowStyle.NORMAL) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, docContainer.getBottom(), 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoContainer.setLayoutParams(lp);
                int padding = ScreenUtil.dpToPx(this, 2f);
                videoContainer.setPadding(padding, padding, padding, padding);
            }

            videoContainer.setClickable(true);
            videoContainer.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            // The TextureView changed container, so its size is recomputed once the new layout has
            // been applied.
            refreshVideoLayout();
        } else {
            // Video is currently the main view: the document moves back to the main slot and the
            // video into the small box.
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示文档
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docContainer.addView(docView, 0, lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textureView.setLayoutParams(lp);

            videoContainer.addView(textureView);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_small_video);
            if (windowStyle == CCWindowStyle.NORMAL) {
                // Here the box itself gets the small size, since the TextureView inside only wraps
                // its content.
                lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
                lp.setMargins(0, docContainer.getBottom(), 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoContainer.setLayoutParams(lp);
                int padding = ScreenUtil.dpToPx(this, 2f);
                videoContainer.setPadding(padding, padding, padding, padding);
            }

            videoContainer.setClickable(true);
            videoContainer.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            refreshVideoLayout();
        }
    }

    /**
     * Restores the portrait arrangement, hides the danmaku and tells the control overlay the new
     * style.
     */
    private void resetNormalStyle() {
        windowStyle = CCWindowStyle.NORMAL;
        layoutNormal();

        danmakuLayout.hide();
        controlLayout.setWindowStyle(windowStyle);
    }

    private void layoutNormal() {
        // Both branches end with the video in the main slot and the document full width in the
        // second slot; only the first branch has to swap them first.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示视频
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            docContainer.addView(textureView, 0, lp);

            // Shrinks the main slot back from the full-screen height used in LARGE to the 16:9
            // portrait height.
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docContainer.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(lp);
            videoContainer.addView(docView);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(0, 0, 0, padding);
            videoContainer.setClickable(false);
            videoContainer.setEnabled(false);
            dragLayout.setDragEnable(false);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            refreshVideoLayout();

            // 视频
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                    lp.topMargin = docContainer.getBottom();
                    videoContainer.setLayoutParams(lp);
                }
            }, 200);

            // 聊天
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, videoContainer.getBottom(), 0, 0);
                    chatLayout.setLayoutParams(params);
                }
            }, 300);
        } else {
            // Video is already in the main slot, so only sizes, backgrounds and drag state are
            // reset, with no swap.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textureView.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docContainer.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(lp);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(0, 0, 0, padding);
            videoContainer.setClickable(false);
            videoContainer.setEnabled(false);
            dragLayout.setDragEnable(false);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            refreshVideoLayout();

            // 视频
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                    lp.topMargin = docContainer.getBottom();
                    videoContainer.setLayoutParams(lp);
                }
            }, 200);

            // 聊天
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, videoContainer.getBottom(), 0, 0);
                    chatLayout.setLayoutParams(params);
                }
            }, 300);
        }
    }

    /**
     * Delayed 200 ms so computeVideoLayout sees the container and drag state that the caller just
     * set.
     */
    private void refreshVideoLayout() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textureView.setLayoutParams(computeVideoLayout());
            }
        }, 200);
    }

    /**
     * Switches to the landscape arrangement with the document filling the screen and the danmaku
     * visible.
     */
    private void enterLargeStyle() {
        windowStyle = CCWindowStyle.LARGE;
        layoutLarge();

        danmakuLayout.show();
        controlLayout.setWindowStyle(windowStyle);
    }

    private void layoutLarge() {
        View child = docContainer.getChildAt(0);
        // The document is already the main view, so only sizes change and no views are moved.
        if (child instanceof DocView) {

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The main slot fills the whole screen in LARGE instead of the 16:9 height.
            docContainer.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textureView.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The small video box sits 20 dp from the right edge and 50 dp above the bottom, clear
            // of the bottom control bar.
            lp.setMargins(0, 0, ScreenUtil.dpToPx(this, 20), ScreenUtil.dpToPx(this, 50));
            videoContainer.setLayoutParams(lp);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_small_video);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(padding, padding, padding, padding);
            videoContainer.setClickable(true);
            videoContainer.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            refreshVideoLayout();
        } else {
            // Video is the main view here, so it is swapped with the document first, leaving the
            // document to fill the screen and the video in the corner box.
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示文档, 放大状态, 文档占满, 视频在右下角
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docContainer.addView(docView, 0, lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docContainer.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textureView.setLayoutParams(lp);
            videoContainer.addView(textureView);

            lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, 0, ScreenUtil.dpToPx(this, 20), ScreenUtil.dpToPx(this, 50));
            videoContainer.setLayoutParams(lp);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_small_video);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(padding, padding, padding, padding);
            videoContainer.setClickable(true);
            videoContainer.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            refreshVideoLayout();
        }
    }

    /**
     * Leaving landscape only acts when the large style is active, so repeated portrait callbacks
     * do nothing.
     */
    @Override
    protected void onPortrait() {
        super.onPortrait();

        if (windowStyle == CCWindowStyle.NORMAL) {
            return;
        }

        // 退出全屏
        resetNormalStyle();
        // Chat was hidden when entering LARGE and is shown again only here.
        chatLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLandscape() {
        super.onLandscape();

        // Both landscape directions share the same handling; repeated callbacks are ignored once
        // LARGE is set.
        if (windowStyle == CCWindowStyle.LARGE) {
            return;
        }

        chatLayout.setVisibility(View.GONE);
        enterLargeStyle();
    }

    @Override
    protected void onReverseLandscape() {
        super.onReverseLandscape();

        if (windowStyle == CCWindowStyle.LARGE) {
            return;
        }

        chatLayout.setVisibility(View.GONE);
        enterLargeStyle();
    }

    @Override
    protected void onConnectivityChanged(boolean connected, boolean isWifi) {
        super.onConnectivityChanged(connected, isWifi);

        // Local files need no network, so connectivity changes are ignored for them.
        if (isLocal) {
            return;
        }

        // For network replays, losing the network or switching to mobile data pauses playback and
        // shows a notice. Autoplay stays off until the user acts.
        if (!connected) {
            controlLayout.setVisibility(View.GONE);
            noticeLayout.setContent(R.string.cc_no_network);
            noticeLayout.setOperateName(R.string.cc_reload);
            noticeLayout.setVisibility(View.VISIBLE);
            playWhenReady = false;
            pausePlayback();
        } else {
            if (!isWifi) {
                controlLayout.setVisibility(View.GONE);
                noticeLayout.setContent(R.string.cc_is_wifi);
                noticeLayout.setOperateName(R.string.cc_go_on);
                noticeLayout.setVisibility(View.VISIBLE);
                playWhenReady = false;
                pausePlayback();
            } else {
                controlLayout.setVisibility(View.VISIBLE);
                noticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops and restarts the SDK replay on the current surface; the player reloads its source and
     * onPrepared fires again.
     */
    private void restartPlayback() {
        if (isLocal) {
            localReplay.stop();
            localReplay.start(surface);
        } else {
            remoteReplay.stop();
            remoteReplay.start(surface);
        }
    }

    /**
     * The activity handles prepared, info, size and completion events itself; the SDK receives the
     * configured player and drives its data source.
     */
    private void initPlayer() {
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnCompletionListener(this);

        // 缓冲监听
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int bufferingPercent) {
                // Maps the buffered percentage onto the seek bar's scale: with a max of 1000 and
                // 35% buffered, the secondary progress is 1000 * 35 / 100 = 350.
                controlLayout.getVideoProgress().setSecondaryProgress((int) (controlLayout.getVideoProgress().getMax() * (double) bufferingPercent / 100));
            }
        });

        // Without a chapter row the local replay gets no parameters, so there is nothing for it to
        // play.
        if (isLocal) {
            // 本地回放
            if (chapter != null) {
                localReplay.setReplayParams(localChatListener, player, docView, chapter.getFilePath());
            }
        } else {
            // 点播
            remoteReplay.setReplayParams(remoteChatListener, getApplicationContext(), player, docView);
        }
    }

    /**
     * Builds the list of cached chat messages whose timestamp in seconds is at or before the
     * current position, and re-posts itself one second later whether or not the list changed.
     */
    private void refreshChat() {
        final List<CCChatItem> list = new ArrayList<>();
        // The long division truncates first: a position of 65,900 ms becomes second 65, so
        // messages stamped "65" or earlier are shown.
        int currentSec = Math.round(player.getCurrentPosition() / 1000);
        for (CCChatItem item : CCChatCache.getInstance().getMessages()) {
            try {
                // Items with an empty time are skipped, and a time that is not a number throws, is
                // logged, and skips only that item.
                if (!TextUtils.isEmpty(item.getTime()) && currentSec >= Integer.valueOf(item.getTime())) {
                    list.add(item);
                }
            } catch (Exception e) {
                Log.e("cc", Log.getStackTraceString(e));
            }
        }

        // 比较list的大小
        if (chatLayout.getAdapter().getItemCount() == list.size()) {
            chatHandler.postDelayed(chatRunnable, 1000);
            return;
        }

        // 刷新数据
        chatLayout.setMessages(list);
        chatHandler.postDelayed(chatRunnable, 1000);
    }

    /**
     * DanmakuItem times are in ms, so the seconds value is multiplied by 1000: 42 s becomes 42000.
     */
    private DanmakuItem createChatItem(CharSequence content, long timeSec) {
        DanmakuItem item = new DanmakuItem();
        item.setContent(content);
        item.setTime(timeSec * 1000);
        return item;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Going to the background pauses the player and stops the progress, chat and danmaku
        // ticks; onResume does not restart them.
        pausePlayback();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
    }

    @Override
    public void onNoticeCancel() {
        finish();
    }

    @Override
    public void onNoticeAction(int action) {
        // Action 2 dismisses the notice and resumes the current player; action 1 restarts the SDK
        // replay from scratch, which prepares the player again.
        if (2 == action) {
            noticeLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.VISIBLE);
            startPlayback();
        } else if (1 == action) {
            restartPlayback();
        }
    }

    /**
     * Starts the player, resumes at the saved position (or 0), refreshes the duration, and starts
     * the progress tick, danmaku and chat tick.
     */
    private void startPlayback() {
        if (player != null) {
            player.start();
            controlLayout.setPlaying(true);
            // playPosition is 0 both on first start and after reaching the end, so either case
            // begins from the start.
            if (playPosition > 0) {
                player.seekTo(playPosition);
            } else {
                player.seekTo(0);
            }

            controlLayout.setEndTime(player.getDuration());
            updateProgress();
        }

        if (danmakuLayout != null) {
            danmakuLayout.resume();
        }

        // Clears any pending chat refresh before posting so repeated starts never leave two
        // refresh loops running.
        chatHandler.removeCallbacksAndMessages(null);
        chatHandler.postDelayed(chatRunnable, 1000);     // 显示聊天信息
    }

    /**
     * Pauses the player, records where to resume, and stops the progress, danmaku and chat ticks.
     */
    private void pausePlayback() {
        if (player != null) {
            try {
                // pause() can throw IllegalStateException when the player is not in a pausable
                // state; the exception is logged so the rest of the cleanup still runs.
                player.pause();
            } catch (IllegalStateException e) {
                Log.e("cc", Log.getStackTraceString(e));
            }

            controlLayout.setPlaying(false);

            // Stopped within 500 ms of the end counts as finished: the bar snaps to the duration
            // and playPosition becomes 0. With a duration of 120,000 ms and a position of 119,700
            // ms the gap is 300 ms, so the next start seeks to 0.
            if (!player.isPlaying() && player.getDuration() - player.getCurrentPosition() < 500) {
                controlLayout.setCurrentTime(player.getDuration());
                playPosition = 0;
            } else {
                playPosition = player.getCurrentPosition();
            }

            controlLayout.setEndTime(player.getDuration());
            cancelProgressUpdates();
        }

        if (danmakuLayout != null) {
            danmakuLayout.pause();
        }

        chatHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        surface = new Surface(surfaceTexture);
        // With no data source the SDK replay has not opened anything yet, so it is started on this
        // surface.
        if (TextUtils.isEmpty(player.getDataSource())) {
            if (isLocal) {
                localReplay.start(surface);
            } else {
                remoteReplay.start(surface);
            }
        } else {
            // A player that is already playing or playable just gets the new surface, so returning
            // to the view continues without reloading; otherwise the replay is started again.
            if (player.isPlaying() || player.isPlayable()) {
                player.setSurface(surface);
            } else {
                if (isLocal) {
                    localReplay.start(surface);
                } else {
                    remoteReplay.start(surface);
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture, and the Surface on it is
        // released here. A re-attached view gets a new texture, and onSurfaceTextureAvailable builds
        // a new Surface on it.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        // If buffering has not ended within 10 s, RestartRunnable restarts the SDK replay; the end
        // of buffering cancels that pending restart.
        if (i == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mainHandler.postDelayed(restartRunnable, 10000);
        } else if (i == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mainHandler.removeCallbacks(restartRunnable);
        }
        // Returning false leaves the info event unconsumed.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // With autoplay off, the player is still started and then paused at once, which records
        // the duration and position and leaves it paused; the chat refresh is skipped in this
        // case.
        if (!playWhenReady) {
            startPlayback();
            pausePlayback();
            return;
        }
        startPlayback();
        refreshChat();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int i2, int i3) {
        // A zero dimension gives no aspect ratio, so the layout is left as it is.
        if (width == 0 || height == 0) {
            return;
        }
        textureView.setLayoutParams(computeVideoLayout());
    }

    /**
     * Fits the video into the box it currently lives in, keeping its aspect ratio and centring it.
     * The box is the small floating size when the video sits in videoContainer with dragging on,
     * otherwise the screen, capped to the 16:9 height in portrait.
     */
    private RelativeLayout.LayoutParams computeVideoLayout() {
        View view = docContainer.getChildAt(0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Video out of the main slot with dragging enabled means it is in the small box, so it is
        // fitted to that box instead of the screen.
        if (!(view instanceof TextureView) && dragLayout.isDragEnable()) {
            screenWidth = ScreenUtil.dpToPx(this, smallWidth);
            screenHeight = ScreenUtil.dpToPx(this, smallHeight);
        } else {
            // 全屏幕模式, 竖屏播放
            if (screenWidth < screenHeight) {
                screenHeight = videoHeight;
            }
        }

        int videoWidth = 0;
        int videoHeight = 0;
        try {
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
        } catch (Exception e) {
            Log.e("cc", Log.getStackTraceString(e));
        }

        // Before the player reports a size, a 600 x 400 frame is assumed so the layout still has a
        // 3:2 ratio to work with.
        videoWidth = videoWidth == 0 ? 600 : videoWidth;
        videoHeight = videoHeight == 0 ? 400 : videoHeight;

        int lpWidth;
        int lpHeight;

        // Both branches give the largest size that fits the box. A 320 x 240 video in a 1080 x 607
        // box scales up by min(3.375, 2.53) to about 810 x 607; a 1280 x 720 video in the same box
        // scales down by max(1.185, 1.186) to about 1080 x 607.
        if (videoWidth <= screenWidth && videoHeight <= screenHeight) {
            float scaleX = (float) screenWidth / videoWidth;
            float scaleY = (float) screenHeight / videoHeight;
            float scale = Math.min(scaleX, scaleY);
            lpWidth = (int) Math.ceil(videoWidth * scale);
            lpHeight = (int) Math.ceil(videoHeight * scale);
        } else {
            float scaleX = (float) videoWidth / screenWidth;
            float scaleY = (float) videoHeight / screenHeight;
            float scale = Math.max(scaleX, scaleY);
            lpWidth = (int) Math.ceil(videoWidth / scale);
            lpHeight = (int) Math.ceil(videoHeight / scale);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lpWidth, lpHeight);
        // Centring leaves equal bars on the sides whose ratio does not match the box.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    // 更新进度
    private class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            updateProgress();
        }
    }

    // 缓冲超时后重新播放
    private class RestartRunnable implements Runnable {
        @Override
        public void run() {
            if (isLocal) {
                localReplay.stop();
                localReplay.start(surface);
            } else {
                remoteReplay.stop();
                remoteReplay.start(surface);
            }
        }
    }

    /**
     * In portrait this leaves the screen; in landscape it only changes the orientation flags kept
     * by the base activity, either clearing a forced orientation or asking for landscape with the
     * lock released.
     */
    @Override
    public void onInputTouched() {
        if (windowStyle == CCWindowStyle.NORMAL) {
            finish();
        } else {
            // 横屏, 优先切换全屏模式
            if (orientationState.orientationForced) {
                orientationState.orientationLocked = false;
                orientationState.orientationForced = false;
            } else {
                orientationState.landscapeRequested = true;
                orientationState.orientationLocked = false;
            }
        }
    }

    @Override
    public void onSwitchDocClicked() {
        applyDocMode();
    }

    /**
     * Toggles which view owns the main slot: if the document is there, the video returns to it and
     * the document fills the full-width second slot; otherwise the document takes the main slot
     * and the video shrinks to the small draggable box at the right.
     */
    private void applyDocMode() {
        View view = docContainer.getChildAt(0);
        if (view instanceof DocView) {
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示视频
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            docContainer.addView(textureView, 0, lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(lp);
            videoContainer.addView(docView);
            videoContainer.setClickable(false);
            videoContainer.setEnabled(false);

            // The second slot goes back to full width and 16:9 height directly under the main
            // slot, using its current bottom edge.
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            lp.topMargin = docContainer.getBottom();
            videoContainer.setLayoutParams(lp);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(0, 0, 0, padding);
            dragLayout.setDragEnable(false);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);
            refreshVideoLayout();
            // Posted after 300 ms so chat is placed under the second slot once that slot has been
            // laid out at its new height.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, videoContainer.getBottom(), 0, 0);
                    chatLayout.setLayoutParams(params);
                }
            }, 300);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示文档
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Kept inert again, since the document only displays pages.
            docView.setClickable(false);
            docView.setEnabled(false);
            docContainer.addView(docView, 0, lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textureView.setLayoutParams(lp);

            lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
            // The small box is placed directly below the main slot at the right edge.
            lp.topMargin = docContainer.getBottom();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoContainer.setLayoutParams(lp);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(padding, padding, padding, padding);
            videoContainer.addView(textureView);
            videoContainer.setBackgroundResource(R.drawable.bg_cc_small_video);
            videoContainer.setClickable(true);
            videoContainer.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            controlLayout.setVideoVisible(true);

            // Here chat is placed right under the main slot, since the second slot is now only the
            // small box at the right.
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, docContainer.getBottom(), 0, 0);
            chatLayout.setLayoutParams(lp);

            refreshVideoLayout();
        }
    }

    /**
     * When the document is already the main view, only the floating video box is shown or hidden.
     * Otherwise the document is first moved into the main slot and the video into a small box
     * placed according to the window style.
     */
    @Override
    public void onVideoVisibilityChanged(boolean videoVisible) {
        View view = docContainer.getChildAt(0);
        if (view instanceof DocView) {
            dragLayout.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.removeViewAt(0);

            // 显示文档
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docContainer.addView(docView, 0, lp);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textureView.setLayoutParams(lp);

            videoContainer.addView(textureView);
            // NORMAL places the box under the main slot at the right edge; LARGE places it 20 dp
            // from the right and 50 dp above the bottom.
            if (windowStyle == CCWindowStyle.NORMAL) {
                lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
                lp.setMargins(0, docContainer.getBottom(), 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoContainer.setLayoutParams(lp);
            } else {
                lp = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(this, smallWidth), ScreenUtil.dpToPx(this, smallHeight));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.setMargins(0, 0, ScreenUtil.dpToPx(this, 20), ScreenUtil.dpToPx(this, 50));
                videoContainer.setLayoutParams(lp);
            }
            videoContainer.setBackgroundResource(R.drawable.bg_cc_small_video);
            int padding = ScreenUtil.dpToPx(this, 2f);
            videoContainer.setPadding(padding, padding, padding, padding);
            videoContainer.setClickable(true);
            videoContainer.setEnabled(true);
            dragLayout.setDragEnable(true);
            // The box is shown or hidden as requested after the swap.
            dragLayout.setVisibility(videoVisible ? View.VISIBLE : View.GONE);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, docContainer.getBottom(), 0, 0);
            chatLayout.setLayoutParams(lp);

            refreshVideoLayout();
        }
    }

    @Override
    public void onShareClicked() {
        // Share data comes from the JSON stored on the local chapter or from the network
        // parameters; with neither, no dialog is shown.
        CCShareParams shareParams = null;
        if (isLocal) {
            if (chapter != null) {
                String jsonShare = chapter.getShare();
                shareParams = JsonParser.getInstance().fromJson(jsonShare, CCShareParams.class);
            }
        } else {
            shareParams = params.getShareParams();
        }
        if (shareParams == null) {
            return;
        }

        CCShareDialog dialog = new CCShareDialog(this, shareParams);
        dialog.show();
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The user's choice also becomes the autoplay choice for the next onPrepared.
        playWhenReady = isPlaying;
        if (isPlaying) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onZoomClicked() {
        // Locks orientation and withdraws any pending landscape request in the base activity's
        // orientation state.
        orientationState.orientationLocked = true;
        orientationState.landscapeRequested = false;
    }

    @Override
    public void onDanmakuToggled(boolean isOpened) {
        if (isOpened) {
            danmakuLayout.show();
        } else {
            danmakuLayout.hide();
        }
    }

    @Override
    public void onSeekTo(long progressMS) {
        // Seeking to within 500 ms of the end while stopped stores 0, so the next start begins
        // from the beginning rather than at the end.
        if (!player.isPlaying() && player.getDuration() - progressMS < 500) {
            playPosition = 0;
        } else {
            playPosition = progressMS;
        }

        if (player != null) {
            player.seekTo(progressMS);
        }

        controlLayout.setCurrentTime(progressMS);
        controlLayout.setEndTime(player.getDuration());

        // Keeps the danmaku timeline aligned with the new position.
        if (danmakuLayout != null) {
            danmakuLayout.syncTime(progressMS);
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        // Speed changes go through the replay SDK, not directly to the player.
        if (isLocal) {
            localReplay.setSpeed(speed);
        } else {
            remoteReplay.setSpeed(speed);
        }
    }

    /**
     * Turns a drag into a seek relative to playPosition: opposite-signed distances move forward by
     * offsetMS and same-signed ones move back, while a zero in either axis leaves the target
     * unchanged. From 30,000 ms with an offset of 5,000 ms, distances (10, -3) give 35,000 ms and
     * (10, 3) give 25,000 ms.
     */
    @Override
    public void onScrolled(float distanceX, float distanceY, long offsetMS) {
        long targetProgress = playPosition;
        if (distanceX > 0 && distanceY < 0) {
            // 第一象限
            targetProgress = targetProgress + offsetMS;
        } else if (distanceX > 0 && distanceY > 0) {
            targetProgress = targetProgress - offsetMS;
        } else if (distanceX < 0 && distanceY < 0) {
            targetProgress = targetProgress - offsetMS;
        } else if (distanceX < 0 && distanceY > 0) {
            targetProgress = targetProgress + offsetMS;
        }

        // Clamped to the range 0 to duration, so a large backward drag stops at the start and a
        // large forward drag at the end.
        if (targetProgress < 0) {
            targetProgress = 0;
        }

        if (targetProgress > player.getDuration()) {
            targetProgress = player.getDuration();
        }

        String currentStr = TimeFormatter.formatMillis(targetProgress);
        String durationStr = TimeFormatter.formatMillis(player.getDuration());

        if (player != null) {
            player.seekTo(targetProgress);
        }

        // Shows the target as formatted current time over formatted duration while the drag is in
        // progress.
        controlLayout.setScrollTime(currentStr + "/" + durationStr);
        controlLayout.setCurrentTime(targetProgress);
        controlLayout.setEndTime(player.getDuration());

        if (danmakuLayout != null) {
            danmakuLayout.syncTime(targetProgress);
        }
    }

    @Override
    public void onControlsVisibilityChanged(boolean isVisible) {
    }

    private void releasePlayer() {
        // Progress callbacks are removed first so a pending tick does not query the player after
        // release.
        progressHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            // Only a playing player is stopped before release.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released before the SDK's onDestroy; pending layout, restart and chat
        // tasks are then dropped so none run against released objects.
        releasePlayer();

        if (danmakuLayout != null) {
            danmakuLayout.release();
        }

        mainHandler.removeCallbacksAndMessages(null);
        chatHandler.removeCallbacksAndMessages(null);
        // Empties the shared chat cache so the next replay screen starts without these messages.
        CCChatCache.getInstance().clear();

        // 释放资源
        if (isLocal) {
            localReplay.onDestroy();
        } else {
            remoteReplay.onDestroy();
        }

        // remove keep screen on flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void cancelProgressUpdates() {
        // Removes only the progress tick and leaves other progressHandler tasks alone.
        progressHandler.removeCallbacks(progressRunnable);
    }

    private void updateProgress() {
        // Removes any queued tick first so each call leaves at most one pending tick.
        progressHandler.removeCallbacks(progressRunnable);
        // A stopped player within 500 ms of the end means playback finished: autoplay is turned
        // off and pausePlayback resets the resume position to 0 instead of scheduling another
        // tick.
        if (!player.isPlaying() && player.getDuration() - player.getCurrentPosition() < 500) {
            playWhenReady = false;
            pausePlayback();
            return;
        }

        // The position is saved every tick so pause, seek and drag start from a recent value.
        playPosition = player.getCurrentPosition();
        controlLayout.setCurrentTime(player.getCurrentPosition());

        progressHandler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Receives chat for a local file; only the first batch is used, and it is saved to the chat
     * cache and queued as danmaku with times in ms.
     */
    private class LocalChatListener extends LocalReplayChatListener {
        boolean historyLoaded = false;

        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> messages) {
            super.onChatMessage(messages);

            // Later callbacks are ignored, so the history is loaded once per activity.
            if (historyLoaded) {
                return;
            }
            historyLoaded = true;

            if (messages != null && messages.size() != 0) {
                // Processing waits 500 ms on the main thread, where the cache and danmaku views
                // are used.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 构建弹幕
                        List<ReplayChatMsg> list = new ArrayList(messages);
                        for (int i = 0, size = list.size(); i < size; i++) {
                            ReplayChatMsg chatMsg = list.get(i);
                            CCChatCache.getInstance().save(chatMsg);
                            if (danmakuLayout != null) {
                                // Message times are seconds; multiplying by 1000L gives ms in long
                                // arithmetic for the danmaku timeline.
                                danmakuLayout.sendDanmaku(danmakuLayout.createDanmaku(chatMsg.getContent(), chatMsg.getTime() * 1000L));
                            }
                        }
                    }
                }, 500);
            } else {
                Log.e("cc", "无历史聊天信息");
            }
        }
    }

    /**
     * Same handling as LocalChatListener for the network replay: only the first batch is cached
     * and queued as danmaku after 500 ms.
     */
    private class RemoteChatListener extends RemoteReplayChatListener {
        boolean historyLoaded = false;

        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> messages) {
            super.onChatMessage(messages);
            // Later callbacks are ignored, so the history is loaded once per activity.
            if (historyLoaded) {
                return;
            }
            historyLoaded = true;

            if (messages != null && messages.size() != 0) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 构建弹幕
                        List<ReplayChatMsg> list = new ArrayList(messages);
                        for (int i = 0, size = list.size(); i < size; i++) {
                            ReplayChatMsg chatMsg = list.get(i);
                            CCChatCache.getInstance().save(chatMsg);
                            if (danmakuLayout != null) {
                                // Seconds are converted to ms with a long multiplication to match
                                // the danmaku timeline.
                                danmakuLayout.sendDanmaku(danmakuLayout.createDanmaku(chatMsg.getContent(), chatMsg.getTime() * 1000L));
                            }
                        }
                    }
                }, 500);
            } else {
                Log.e("cc", "无历史聊天信息");
            }
        }
    }
}
