/*
 * Runs a live class screen that shows a video stream and a shared document, swapping the two
 * between a main area and a small window, with chat, danmaku and an online-user count around them.
 * initPlayer hands the player, the document view and LiveMessageListener to the DWLive singleton,
 * and the stream starts once the TextureView supplies a Surface. Every layout method reads
 * docContainer's child at index 0 to learn whether the video or the document is the main view,
 * then moves the other one into videoWrapper. Orientation callbacks switch windowStyle between
 * NORMAL (main area, wrapper and chat stacked vertically) and LARGE (full-screen main view with a
 * floating small window). Positions that depend on other views' bounds are applied through delayed
 * handler posts, and chatEditing and reconnectPending decide whether lifecycle, prepare and
 * network events may pause or resume playback.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.DanmakuLayout;
import com.elnoren.mobile.live.LiveDragLayout;
import com.gartetor.util.ScreenUtil;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * CC课程直播页面
 */
public class CCLivePlayActivity extends CCBaseLiveActivity implements TextureView.SurfaceTextureListener,
        CCChatLayout.OnChatListener, CCLiveOperationView.OperationListener, CCNoticeLayout.CCNoticeListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * 编辑聊天内容对应的请求码
     */
    public static final int REQUEST_CODE_CHAT_EDITOR = 52368;
    /**
     * 视频控件
     */
    private TextureView videoView;
    /**
     * 文档控件
     */
    private DocView docView;
    /**
     * 整个文档显示区域容器
     */
    private RelativeLayout docContainer;
    /**
     * 视频控件容器
     */
    private RelativeLayout videoWrapper;
    /**
     * 全屏播放时弹幕容器
     */
    private DanmakuLayout danmakuLayout;
    /**
     * 平时视频小窗口时拖动容器
     */
    private LiveDragLayout dragLayout;
    /**
     * 竖屏下聊天时的容器对象
     */
    private CCChatLayout chatLayout;
    /**
     * 提示容器对象
     */
    private CCNoticeLayout errorLayout;
    /**
     * 当前在线用户数
     */
    private TextView userCountView;
    /**
     * 全屏下播放控制容器对象
     */
    private CCLiveOperationView playControl;
    /**
     * 窗口管理对象
     */
    private WindowManager windowManager;
    /**
     * 传入的数据
     */
    private CCParams liveParams;
    /**
     * 视频默认高度
     */
    private int videoHeight = 600;
    /**
     * 视频小窗口宽度（dp）
     */
    private int smallWidth = 116;
    /**
     * 视频小窗口高度（dp）
     */
    private int smallHeight = 86;
    /**
     * 当前窗口大小状态（是普通状态还是平铺、放大状态）
     */
    private CCWindowStyle windowStyle = CCWindowStyle.NORMAL;
    /**
     * 当前视窗绘制对象
     */
    private Surface surface;
    /**
     * Created in initPlayer and registered with DWLive; its prepared and size-changed callbacks
     * come back to this activity through the IMediaPlayer listeners.
     */
    private DWLivePlayer dwPlayer;
    /**
     * 数据操作Handler
     */
    private final Handler handler = new Handler();

    /**
     * True from onInputTouched until the chat editor returns RESULT_OK; while it is true, onPause
     * leaves playback running behind the editor. A result other than RESULT_OK leaves it true.
     */
    private boolean chatEditing = false;
    /**
     * Built at field initialisation, so it already exists when initPlayer passes it to DWLive.
     */
    private CCLivePlayActivity.LiveMessageListener liveListener = new CCLivePlayActivity.LiveMessageListener();

    /**
     * Set when playback is paused by the pause button or by a network notice. onPrepared re-pauses
     * shortly after starting while it is set, so a pause survives a re-prepare. The play button,
     * onPlayModeChanged with what == 2 and a Wi-Fi connection clear it.
     */
    private boolean reconnectPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during the live class; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cc_play);
        // Must follow setContentView, because the init steps look views up with findViewById.
        initViews();
    }

    /**
     * 初始化各视图组件
     */
    private void initViews() {
        // Runs first: initDocContainer reads liveParams for the course title, and the layouts size
        // themselves from the videoHeight computed here.
        readIntentParams();
        // Layouts come before initPlayer because initPlayer passes docView, which
        // initVideoDragLayout creates.
        initLayouts();
        initPlayer();
        // Runs last, since it attaches listeners to chatLayout, errorLayout, videoView and
        // videoWrapper, all created above.
        bindListeners();
    }

    /**
     * 读取传入的参数
     */
    private void readIntentParams() {
        // Requires a "params" extra; without it liveParams is null and initDocContainer throws
        // when it reads the title.
        liveParams = getIntent().getParcelableExtra("params");
        initScreenSize();
        //清空原先消息
        ChatMessageStore.getInstance().clear();
    }

    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize() {
        windowManager = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        // The real screen width sets the default area height at a 16:9 ratio; for a 1080 px wide
        // screen, 9 * 1080 / 16 = 607.5, which the int cast truncates to 607.
        windowManager.getDefaultDisplay().getMetrics(dm);
        //默认根据控件宽高比16:9确定高度
        videoHeight = (int) (9f * dm.widthPixels / 16f);
    }

    /**
     * 初始化界面布局
     */
    private void initLayouts() {
        initDocContainer();
        initVideoDragLayout();
        initChatLayout();
        initUserCount();
    }

    /**
     * 初始化文档的显示容器
     */
    private void initDocContainer() {
        docContainer = (RelativeLayout) findViewById(R.id.doc_container);
        //视频控件
        videoView = new TextureView(this);
        RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 holds the main view (video or document); every swap method removes and refills
        // child 0, so the danmaku, controls and notice added at 1 to 3 stay drawn above it.
        docContainer.addView(videoView, 0, textureParams);
        //全屏弹幕容器
        danmakuLayout = new DanmakuLayout(this);
        // Three danmaku rows at most.
        danmakuLayout.setRowCount(3);
        RelativeLayout.LayoutParams danmakuParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 50dp top and bottom margins keep scrolling danmaku clear of the control bars.
        danmakuParams.topMargin = ScreenUtil.dp2px(CCLivePlayActivity.this, 50f);
        danmakuParams.bottomMargin = ScreenUtil.dp2px(CCLivePlayActivity.this, 50f);
        docContainer.addView(danmakuLayout, 1, danmakuParams);
        // Stays invisible in portrait; switchToLargeStyle shows it and switchToNormalStyle hides
        // it.
        danmakuLayout.setVisibility(View.INVISIBLE);
        //全屏播放控制容器
        playControl = new CCLiveOperationView(CCLivePlayActivity.this);
        playControl.setOnCCPlayOperationListener(this);
        playControl.setCourseName(liveParams.getTitle());
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The control overlay fills the container and is shown or hidden by the connectivity
        // handler and onPlayModeChanged.
        docContainer.addView(playControl, 2, controlParams);
        //错误、提示容器
        errorLayout = new CCNoticeLayout(CCLivePlayActivity.this);
        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        docContainer.addView(errorLayout, 3, noticeParams);
        // Hidden until onConnectivityChanged shows a no-network or mobile-data notice.
        errorLayout.setVisibility(View.GONE);
        // 设置父容器
        RelativeLayout.LayoutParams containerParas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        // In NORMAL style the container is as tall as videoHeight; applyLargeLayout switches it to
        // MATCH_PARENT and applyNormalLayout restores this height.
        docContainer.setLayoutParams(containerParas);
    }

    /**
     * 初始化小视频拖动窗口
     */
    private void initVideoDragLayout() {
        RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The document starts out in the secondary slot inside videoWrapper; it takes no clicks
        // itself, so taps in the small window reach videoWrapper's own click listener once that is
        // enabled.
        docView = new DocView(this);
        docView.setClickable(false);
        docView.setEnabled(false);
        docView.setLayoutParams(docParams);
        videoWrapper = new RelativeLayout(this);
        videoWrapper.addView(docView);
        videoWrapper.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
        int padding = ScreenUtil.dp2px(this, 2);
        // Middle-strip style pads only the bottom; the small-window style elsewhere pads all four
        // sides.
        videoWrapper.setPadding(0, 0, 0, padding);
        videoWrapper.setClickable(false);
        videoWrapper.setEnabled(false);
        //拖动容器
        dragLayout = (LiveDragLayout) findViewById(R.id.video_draglayout);
        // The wrapper sits at index 0 of the drag layout and is the dragged view; dragging stays
        // off in NORMAL style, where the wrapper is a fixed strip.
        dragLayout.addView(videoWrapper, 0);
        dragLayout.setDragEnable(false);
        dragLayout.setDragView(videoWrapper);
        dragLayout.setVisibility(View.VISIBLE);
        // Position the wrapper only after the first layout pass has given docContainer real
        // bounds.
        postVideoWrapperLayout();
    }

    /**
     * 发送一次当前视频窗口的位置
     */
    private void postVideoWrapperLayout() {
        // The 200 ms delay lets docContainer finish layout, so getBottom returns its real bottom
        // edge rather than 0; the wrapper is then placed right under it with the same height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                videoParams.setMargins(0, docContainer.getBottom(), 0, 0);
                videoWrapper.setLayoutParams(videoParams);
            }
        }, 200);
    }

    /**
     * 初始化聊天容器
     */
    private void initChatLayout() {
        chatLayout = (CCChatLayout) findViewById(R.id.chat_layout);
        postChatLayout();
    }

    /**
     * 发送一次当前聊天窗口的位置
     */
    private void postChatLayout() {
        // The 400 ms delay is longer than the wrapper's 200 ms post, so videoWrapper.getBottom
        // already reflects the wrapper's new position and chat fills the space below it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                chatParams.setMargins(0, videoWrapper.getBottom(), 0, 0);
                chatLayout.setLayoutParams(chatParams);
                // Leaves 16dp above and 26dp below the message list inside the chat area.
                chatLayout.getChatRecyclerView().setPadding(0, ScreenUtil.dp2px(CCLivePlayActivity.this, 16.0f),
                        0, ScreenUtil.dp2px(CCLivePlayActivity.this, 26.0f));
            }
        }, 400);
    }

    /**
     * 初始化在线人数统计
     */
    private void initUserCount() {
        userCountView = (TextView) findViewById(R.id.user_count);
        // Hidden until updateUserCountPosition's delayed post has positioned it, then made
        // visible.
        userCountView.setVisibility(View.GONE);
        updateUserCountPosition();
    }

    /**
     * 切换成普通模式界面（竖屏）
     */
    private void switchToNormalStyle() {
        // windowStyle is set before the rest because playControl and updateUserCountPosition
        // branch on it.
        windowStyle = CCWindowStyle.NORMAL;
        applyNormalLayout();
        danmakuLayout.hide();
        playControl.setWindowStyle(windowStyle);
        updateUserCountPosition();
    }

    /**
     * 应用普通模式界面
     */
    private void applyNormalLayout() {
        // The check decides the work: when the document is main, the video is swapped back into
        // the main area; otherwise only sizes, padding and drag state are reset to the portrait
        // stack.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            //交换视频、文档
            docContainer.removeViewAt(0);
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT is temporary; refreshVideoLayout replaces it with the aspect-fitted
            // size.
            videoView.setLayoutParams(textureParams);
            docContainer.addView(videoView, 0);
            RelativeLayout.LayoutParams docContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            // Restores the fixed portrait height after LARGE style set the container to
            // MATCH_PARENT.
            docContainer.setLayoutParams(docContainerParams);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(docParams);
            videoWrapper.addView(docView);
            videoWrapper.setClickable(false);
            videoWrapper.setEnabled(false);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(0, 0, 0, padding);
            // In portrait the wrapper is a fixed full-width strip under the main area, so dragging
            // is turned off.
            dragLayout.setDragEnable(false);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
            //绘制视频窗口位置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                    // Read 200 ms later so the container's new height has been laid out.
                    videoParams.topMargin = docContainer.getBottom();
                    videoWrapper.setLayoutParams(videoParams);
                }
            }, 200);
            //绘制聊天窗口位置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    chatParams.setMargins(0, videoWrapper.getBottom(), 0, 0);
                    chatLayout.setLayoutParams(chatParams);
                    // Carries the draft text and cursor from the full-screen control bar into the
                    // portrait input, so text typed in landscape survives the rotation.
                    chatLayout.setContent(playControl.getContent());
                    chatLayout.setSelection(playControl.getSelection());
                }
            }, 300);
        } else {
            //绘制视频、文档
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The video is already main here, so no views move; the steps below match the swap
            // branch.
            videoView.setLayoutParams(textureParams);
            RelativeLayout.LayoutParams docContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docContainer.setLayoutParams(docContainerParams);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(docParams);
            videoWrapper.setClickable(false);
            videoWrapper.setEnabled(false);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(0, 0, 0, padding);
            dragLayout.setDragEnable(false);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
            // Same delayed placement as the swap branch: wrapper at 200 ms, then chat at 300 ms so
            // chat reads the wrapper's updated bottom.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                    videoParams.topMargin = docContainer.getBottom();
                    videoWrapper.setLayoutParams(videoParams);
                }
            }, 200);
            //绘制聊天窗口位置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    chatParams.setMargins(0, videoWrapper.getBottom(), 0, 0);
                    chatLayout.setLayoutParams(chatParams);
                    chatLayout.setContent(playControl.getContent());
                    chatLayout.setSelection(playControl.getSelection());
                }
            }, 300);
        }
    }

    /**
     * 切换成全屏模式（横屏或平铺）
     */
    private void switchToLargeStyle() {
        // Set first so updateUserCountPosition and playControl see LARGE.
        windowStyle = CCWindowStyle.LARGE;
        applyLargeLayout();
        danmakuLayout.show();
        playControl.setWindowStyle(windowStyle);
        updateUserCountPosition();
    }

    /**
     * 更新用户数的位置
     */
    private void updateUserCountPosition() {
        // Both branches wait 600 ms, after the 200 to 400 ms layout posts, so the measured height
        // of the chat input or control bar is current. NORMAL puts the count at the bottom right
        // above the chat input; LARGE puts it at the bottom left above the control bar.
        if (windowStyle == CCWindowStyle.NORMAL) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams userCountParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    userCountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    userCountParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    userCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Lifts the count 14dp above the chat input's measured height.
                    userCountParams.bottomMargin = chatLayout.getInputLayout().getMeasuredHeight() + ScreenUtil.dp2px(CCLivePlayActivity.this, 14);
                    userCountParams.rightMargin = ScreenUtil.dp2px(CCLivePlayActivity.this, 16);
                    userCountParams.leftMargin = 0;
                    userCountView.setLayoutParams(userCountParams);
                    userCountView.setVisibility(View.VISIBLE);
                }
            }, 600);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams userCountParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    userCountParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    userCountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    userCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    userCountParams.bottomMargin = playControl.getBottomBar().getMeasuredHeight() + ScreenUtil.dp2px(CCLivePlayActivity.this, 14);
                    userCountParams.rightMargin = 0;
                    userCountParams.leftMargin = ScreenUtil.dp2px(CCLivePlayActivity.this, 16);
                    userCountView.setLayoutParams(userCountParams);
                    // Copies the bottom bar's visibility, so when the controls are hidden in full
                    // screen the count is hidden with them.
                    userCountView.setVisibility(playControl.getBottomBar().getVisibility());
                }
            }, 600);
        }
    }

    /**
     * 应用全屏模式界面（横屏或平铺）
     */
    private void applyLargeLayout() {
        // In either branch the document ends up main and full screen, and the video ends up in a
        // 116x86dp window pinned bottom right with 20dp right and 50dp bottom margins. If the
        // document is already main, only sizes change; otherwise the two views are swapped first.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            //绘制文档
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(docParams);
            RelativeLayout.LayoutParams docContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docContainer.setLayoutParams(docContainerParams);
            //绘制视频
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoParams.setMargins(0, 0, ScreenUtil.dp2px(this, 20), ScreenUtil.dp2px(this, 50));
            videoWrapper.setLayoutParams(videoParams);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_small_video);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(padding, padding, padding, padding);
            // Made clickable so a tap on the small window calls toggleVideoWindow through
            // bindListeners' click listener.
            videoWrapper.setClickable(true);
            videoWrapper.setEnabled(true);
            // In full screen the small window can be dragged around.
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
        } else {
            //绘制文档、视频
            docContainer.removeViewAt(0);
            // Both slots are emptied before re-adding, because each view can have only one parent.
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(docParams);
            docContainer.addView(docView, 0);
            //绘制文档
            RelativeLayout.LayoutParams docContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docContainer.setLayoutParams(docContainerParams);
            //绘制视频
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            // The video goes into the emptied wrapper slot, so the wrapper again holds exactly one
            // child at index 0.
            videoWrapper.addView(videoView);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoParams.setMargins(0, 0, ScreenUtil.dp2px(this, 20), ScreenUtil.dp2px(this, 50));
            videoWrapper.setLayoutParams(videoParams);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_small_video);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(padding, padding, padding, padding);
            videoWrapper.setClickable(true);
            videoWrapper.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
        }
    }

    /**
     * 绑定各种事件
     */
    private void bindListeners() {
        chatLayout.setOnChatListener(this);
        errorLayout.setOnCCToastListener(this);
        // The surface callbacks start the stream and reattach it whenever the TextureView is
        // re-attached after a swap.
        videoView.setSurfaceTextureListener(this);
        // Only has an effect while the wrapper is clickable, which is set by the small-window
        // styles and not by the portrait strip.
        videoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVideoWindow();
            }
        });
    }

    /**
     * 交换视频窗口与视频
     */
    private void toggleVideoWindow() {
        // Exchanges whatever is in the main area with the small window's content. In LARGE style
        // the wrapper keeps its current floating position; in NORMAL style it becomes a small box
        // at the right edge under the container.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            //交换视频、文档
            docContainer.removeViewAt(0);
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            docContainer.addView(videoView, 0);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
            // The document becomes the small-window content at 116x86dp.
            docView.setLayoutParams(docParams);
            videoWrapper.addView(docView);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_small_video);
            if (windowStyle == CCWindowStyle.NORMAL) {
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoParams.setMargins(0, docContainer.getBottom(), 0, 0);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoWrapper.setLayoutParams(videoParams);
                int padding = ScreenUtil.dp2px(this, 2);
                videoWrapper.setPadding(padding, padding, padding, padding);
            }
            // From here on a tap swaps the views back, and the small window is draggable.
            videoWrapper.setClickable(true);
            videoWrapper.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
        } else {
            //交换文档、视频
            docContainer.removeViewAt(0);
            // Reverse swap: the document returns to the main area and the video drops into the
            // wrapper.
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(docParams);
            docContainer.addView(docView, 0);
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            videoWrapper.addView(videoView);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_small_video);
            if (windowStyle == CCWindowStyle.NORMAL) {
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
                // Reads docContainer.getBottom immediately, using the container's current bounds.
                videoParams.setMargins(0, docContainer.getBottom(), 0, 0);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoWrapper.setLayoutParams(videoParams);
                int padding = ScreenUtil.dp2px(this, 2);
                videoWrapper.setPadding(padding, padding, padding, padding);
            }
            videoWrapper.setClickable(true);
            videoWrapper.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
        }
    }

    private void initPlayer() {
        // DWLive receives the listener, the application context, docView and this player;
        // streaming starts in onSurfaceTextureAvailable, once a Surface exists.
        dwPlayer = new DWLivePlayer(this);
        dwPlayer.setOnPreparedListener(this);
        dwPlayer.setOnVideoSizeChangedListener(this);
        DWLive.getInstance().setDWLivePlayParams(liveListener, getApplicationContext(), docView, dwPlayer);
    }

    @Override
    protected void onResume() {
        // Playback paused in onPause does not restart here; it restarts through startPlayback's
        // callers or the play button.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Opening the chat editor pauses this activity, so playback is kept going while
        // chatEditing is set.
        if (!chatEditing) {
            pausePlayback();
        }
    }

    /**
     * Resumes danmaku, starts the player and switches the control bar to the playing state.
     */
    private void startPlayback() {
        if (danmakuLayout != null) {
            danmakuLayout.resume();
        }
        dwPlayer.start();
        playControl.setPlaying(true);
    }

    /**
     * The control bar is switched to paused only when the player was actually playing; an
     * IllegalStateException from pause is logged and the bar still shows paused.
     */
    private void pausePlayback() {
        if (danmakuLayout != null) {
            danmakuLayout.pause();
        }
        if (dwPlayer != null && dwPlayer.isPlaying()) {
            try {
                dwPlayer.pause();
            } catch (IllegalStateException e) {
                Log.e("cc", Log.getStackTraceString(e));
            }
            playControl.setPlaying(false);
        }
    }

    /**
     * Pause, stop, then release; after release the player cannot be reused, and only onDestroy
     * calls this.
     */
    private void releasePlayer() {
        if (dwPlayer != null) {
            dwPlayer.pause();
            dwPlayer.stop();
            dwPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (danmakuLayout != null) {
            danmakuLayout.release();
        }
        releasePlayer();
        // Empties the shared message store so the next screen starts without this session's chat;
        // readIntentParams also clears it on creation.
        ChatMessageStore.getInstance().clear();
        DWLive.getInstance().onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void requestLandscape() {
        // Closes the screen instead of rotating it.
        finish();
    }

    @Override
    public void onPlayModeChanged(int what) {
        // what == 2 hides the notice, shows the controls, starts playback and clears
        // reconnectPending; what == 1 restarts the DWLive stream on the current surface; any other
        // value is ignored.
        if (2 == what) {
            //关闭提示信息
            errorLayout.setVisibility(View.GONE);
            playControl.setVisibility(View.VISIBLE);
            startPlayback();
            reconnectPending = false;
        } else if (1 == what) {
            DWLive.getInstance().stop();
            DWLive.getInstance().start(surface);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is wrapped each time the texture becomes available. If the player is still
        // playing (the view was re-attached after a swap), only its output is redirected;
        // otherwise DWLive starts the stream on this surface.
        surface = new Surface(surfaceTexture);
        if (dwPlayer.isPlaying()) {
            dwPlayer.setSurface(surface);
        } else {
            DWLive.getInstance().start(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e("cc", "======onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e("cc", "======onSurfaceTextureDestroyed");
        // Frees the Surface built in onSurfaceTextureAvailable before dropping the reference; the
        // field stays null until the texture is available again.
        this.surface.release();
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture. When the view is attached
        // again it gets a new one, and onSurfaceTextureAvailable builds a new Surface on it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Every prepare starts playback; if a pause was pending, it is re-applied 200 ms later, so
        // a stream re-prepared during a user or network pause ends up paused.
        Log.e("cc", "======onPrepared");
        startPlayback();
        if (reconnectPending) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pausePlayback();
                }
            }, 200);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        // Zero sizes carry no aspect ratio, so they are skipped and the current layout is kept.
        if (width == 0 || height == 0) {
            return;
        }
        videoView.setLayoutParams(computeVideoLayoutParams());
    }

    /**
     * Fits the video inside its parent while keeping its aspect ratio, then centres it. The parent
     * is the screen, or the small-window size when the video sits in the draggable window, or
     * screen width by videoHeight in portrait. The local videoHeight shadows the field;
     * this.videoHeight is the portrait area height.
     */
    private RelativeLayout.LayoutParams computeVideoLayoutParams() {
        View child = docContainer.getChildAt(0);
        int videoWidth = 0, videoHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int parentWidth = dm.widthPixels;
        int parentHeight = dm.heightPixels;
        //视频显示在子视图中，此时父容器采用视频小窗口大小
        if (!(child instanceof TextureView) && dragLayout.isDragEnable()) {
            parentWidth = ScreenUtil.dp2px(this, smallWidth);
            parentHeight = ScreenUtil.dp2px(this, smallHeight);
        } else if (parentWidth < parentHeight) {
            //竖屏时，高度采用平时视频窗口高度
            parentHeight = this.videoHeight;
        }
        try {
            videoWidth = dwPlayer.getVideoWidth();
            videoHeight = dwPlayer.getVideoHeight();
        } catch (Exception e) {
            Log.e("cc", Log.getStackTraceString(e));
        }
        // 600x400 stands in whenever the player reports 0 or throws, so the ratios below never
        // divide by zero.
        if (videoWidth == 0) {
            videoWidth = 600;
        }
        if (videoHeight == 0) {
            videoHeight = 400;
        }
        int w, h;
        // Shrink case: with parent 1000x500 and video 2000x800, the ratios are 2.0 and 1.6; the
        // larger ratio, 2.0, is used, giving 1000x400, so both sides fit.
        if (videoWidth > parentWidth || videoHeight > parentHeight) {
            //如果超过容器尺寸，则需要缩小
            float widthRatio = (float) videoWidth / parentWidth;
            float heightRatio = (float) videoHeight / parentHeight;
            float ratio = Math.max(widthRatio, heightRatio);
            w = (int) Math.ceil(videoWidth / ratio);
            h = (int) Math.ceil(videoHeight / ratio);
        } else {
            //如果小于容器尺寸，则需要放大
            float widthRatio = (float) parentWidth / videoWidth;
            float heightRatio = (float) parentHeight / videoHeight;
            float ratio = Math.min(widthRatio, heightRatio);
            w = (int) Math.ceil(videoWidth * ratio);
            h = (int) Math.ceil(videoHeight * ratio);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    public void onMessageSent(String message) {
        // Sends the portrait input's text as a public chat message, then clears the full-screen
        // draft so both inputs agree.
        DWLive.getInstance().sendPublicChatMsg(message);
        playControl.setContent("");
    }

    @Override
    public void onInputTouched() {
        // Copies the draft to the control bar, and sets chatEditing before startActivityForResult
        // so the onPause that follows leaves playback running.
        playControl.setContent(chatLayout.getContent());
        chatEditing = true;
        Intent intent = new Intent(CCLivePlayActivity.this, CCChatEditorLiveActivity.class);
        intent.putExtra("content", chatLayout.getContent());
        intent.putExtra("focus_position", chatLayout.getSelection());
        startActivityForResult(intent, REQUEST_CODE_CHAT_EDITOR);
        // Zero animations make the editor appear in place.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and it expects a non-null data Intent. Flag "0" syncs both
        // inputs with the edited text and cursor; flag "1" also sends the text through chatLayout;
        // any other flag only ends chatEditing.
        if (requestCode == REQUEST_CODE_CHAT_EDITOR && resultCode == RESULT_OK) {
            chatEditing = false;
            CharSequence input = data.getCharSequenceExtra("input_content");
            // Cursor position defaults to 0 when the editor sets none.
            int focusPosition = data.getIntExtra("focus_position", 0);
            String flag = data.getStringExtra("flag");
            if ("0".equals(flag)) {
                chatLayout.setContent(input);
                chatLayout.setSelection(focusPosition);
                playControl.setContent(input);
                playControl.setSelection(focusPosition);
            } else if ("1".equals(flag)) {
                playControl.setContent(input);
                playControl.setSelection(focusPosition);
                chatLayout.setContent(input);
                chatLayout.setSelection(focusPosition);
                chatLayout.sendMessage(String.valueOf(input));
            }
        }
    }

    @Override
    public void onBackClicked() {
        // In portrait, back closes the screen; in full screen it only writes orientationState
        // flags inherited from the base activity and does not finish.
        if (windowStyle == CCWindowStyle.NORMAL) {
            //退出当前页面
            finish();
        } else {
            if (orientationState.landscape) {
                orientationState.clicked = false;
                orientationState.landscape = false;
            } else {
                orientationState.portraitClicked = true;
                orientationState.clicked = false;
            }
        }
    }

    @Override
    public void onDocToggleRequested() {
        toggleDocLayout();
    }

    /**
     * 切换文档和视频位置
     */
    private void toggleDocLayout() {
        // Document main: the video becomes main and the document becomes the portrait strip under
        // it, with dragging off. Video main: the document becomes main and the video becomes a
        // small box at the top right under the container, with dragging on.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            //交换视频、文档
            docContainer.removeViewAt(0);
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            docContainer.addView(videoView, 0);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docView.setLayoutParams(docParams);
            videoWrapper.addView(docView);
            videoWrapper.setClickable(false);
            videoWrapper.setEnabled(false);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            // docContainer.getBottom is read at once, using the container's current bounds.
            videoParams.topMargin = docContainer.getBottom();
            videoWrapper.setLayoutParams(videoParams);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_middle_video_bottom);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(0, 0, 0, padding);
            dragLayout.setDragEnable(false);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            refreshVideoLayout();
            // Chat is moved after 200 ms so it reads the wrapper's bottom after the wrapper's new
            // layout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    chatParams.setMargins(0, videoWrapper.getBottom(), 0, 0);
                    chatLayout.setLayoutParams(chatParams);
                }
            }, 200);
        } else {
            //交换文档、视频
            docContainer.removeViewAt(0);
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The document stays non-interactive even when it is the main view.
            docView.setClickable(false);
            docView.setEnabled(false);
            docContainer.addView(docView, 0, docParams);
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
            videoParams.topMargin = docContainer.getBottom();
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoWrapper.setLayoutParams(videoParams);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(padding, padding, padding, padding);
            // The video is added to the wrapper after the wrapper has been given its small-box
            // params.
            videoWrapper.addView(videoView);
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_small_video);
            videoWrapper.setClickable(true);
            videoWrapper.setEnabled(true);
            dragLayout.setDragEnable(true);
            dragLayout.setVisibility(View.VISIBLE);
            playControl.setControlVisible(true);
            RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Chat starts directly under the container, not under the small box.
            chatParams.setMargins(0, docContainer.getBottom(), 0, 0);
            chatLayout.setLayoutParams(chatParams);
            refreshVideoLayout();
        }
    }

    @Override
    public void onVideoVisibilityChanged(boolean videoVisible) {
        // If the document is already main, only the small window's visibility changes. Otherwise
        // the video is first moved into the small window, so hiding the video always leaves the
        // document in the main area.
        View child = docContainer.getChildAt(0);
        if (child instanceof DocView) {
            dragLayout.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
        } else {
            //交换文档、视频
            docContainer.removeViewAt(0);
            videoWrapper.removeViewAt(0);
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docContainer.addView(docView, 0, docParams);
            RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureParams);
            videoWrapper.addView(videoView);
            // The small window's placement follows the style: under the container at the right in
            // NORMAL, floating at the bottom right in LARGE.
            if (windowStyle == CCWindowStyle.NORMAL) {
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
                videoParams.setMargins(0, docContainer.getBottom(), 0, 0);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoWrapper.setLayoutParams(videoParams);
            } else {
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(this, smallWidth), ScreenUtil.dp2px(this, smallHeight));
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoParams.setMargins(0, 0, ScreenUtil.dp2px(this, 20), ScreenUtil.dp2px(this, 50));
                videoWrapper.setLayoutParams(videoParams);
            }
            videoWrapper.setBackgroundResource(R.drawable.bg_cc_small_video);
            int padding = ScreenUtil.dp2px(this, 2);
            videoWrapper.setPadding(padding, padding, padding, padding);
            videoWrapper.setClickable(true);
            videoWrapper.setEnabled(true);
            dragLayout.setDragEnable(true);
            // Visibility is applied after the move, so a hidden video takes its small window with
            // it.
            dragLayout.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            chatParams.setMargins(0, docContainer.getBottom(), 0, 0);
            chatLayout.setLayoutParams(chatParams);
            refreshVideoLayout();
        }
    }

    /**
     * 通知视频大小变化
     */
    private void refreshVideoLayout() {
        // The 200 ms delay lets the preceding swap or rotation settle before the video size is
        // recomputed against its new parent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setLayoutParams(computeVideoLayoutParams());
            }
        }, 200);
    }

    @Override
    public void onShareRequested() {
        // Opens a share dialog built from the share data passed in through the params extra.
        new CCShareDialog(this, liveParams.getShareParams()).show();
    }

    @Override
    public void onPlayPauseRequested(boolean playing) {
        // Play: resume danmaku, start the player and drop any pending pause. Pause: stop danmaku,
        // pause only if the player is playing (an IllegalStateException is logged), and set
        // reconnectPending so a later onPrepared pauses again.
        if (playing) {
            if (danmakuLayout != null) {
                danmakuLayout.resume();
            }
            dwPlayer.start();
            reconnectPending = false;
        } else {
            if (danmakuLayout != null) {
                danmakuLayout.pause();
            }
            if (dwPlayer != null && dwPlayer.isPlaying()) {
                try {
                    dwPlayer.pause();
                } catch (IllegalStateException e) {
                    Log.e("cc", Log.getStackTraceString(e));
                }
            }
            reconnectPending = true;
        }
    }

    @Override
    public void onZoomClicked() {
        // Only writes the inherited orientationState flags; no layout changes here.
        orientationState.clicked = true;
        orientationState.portraitClicked = false;
    }

    @Override
    public void onDanmakuToggled(boolean show) {
        if (show) {
            danmakuLayout.show();
        } else {
            danmakuLayout.hide();
        }
    }

    @Override
    public void sendQuickChatMessage(String msg) {
        // Sends the quick message and clears the portrait chat input.
        DWLive.getInstance().sendPublicChatMsg(msg);
        chatLayout.setContent("");
    }

    @Override
    public boolean hasChatHistory(String msg) {
        // True only when the store is non-empty and its last message equals msg; an empty store
        // returns false. msg must not be null, since equals is called on it.
        if (ChatMessageStore.getInstance().size() > 0
                && msg.equals(ChatMessageStore.getInstance().get(ChatMessageStore.getInstance().size() - 1).getMessage())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // In full screen the count follows the controls' visibility; in portrait it is always
        // shown.
        if (windowStyle == CCWindowStyle.LARGE) {
            userCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            userCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPortrait() {
        super.onPortrait();
        // Returns early when already in NORMAL style, so repeated portrait callbacks do not swap
        // the views again.
        if (windowStyle == CCWindowStyle.NORMAL) return;
        switchToNormalStyle();
        // Chat is shown only after the layout has switched back to portrait.
        chatLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLandscape() {
        super.onLandscape();
        // Returns early when already LARGE; chat is hidden before switching, since the full-screen
        // layout has no chat area.
        if (windowStyle == CCWindowStyle.LARGE) return;
        chatLayout.setVisibility(View.GONE);
        switchToLargeStyle();
    }

    @Override
    protected void onReverseLandscape() {
        super.onReverseLandscape();
        // Reverse landscape is handled like landscape.
        if (windowStyle == CCWindowStyle.LARGE) return;
        chatLayout.setVisibility(View.GONE);
        switchToLargeStyle();
    }

    @Override
    protected void onConnectivityChanged(boolean hasConnection, boolean isWifi) {
        super.onConnectivityChanged(hasConnection, isWifi);
        // With no connection the controls give way to a reload notice, playback pauses and
        // reconnectPending is set, so a later onPrepared does not leave the stream running.
        if (!hasConnection) {
            //无网络连接
            playControl.setVisibility(View.GONE);
            errorLayout.setContent(R.string.cc_no_network);
            errorLayout.setOperateName(R.string.cc_reload);
            errorLayout.setVisibility(View.VISIBLE);
            pausePlayback();
            reconnectPending = true;
        } else {
            // On mobile data the notice also pauses playback and waits for the user. Only a Wi-Fi
            // connection resumes showing the controls directly.
            if (!isWifi) {
                //非wifi
                playControl.setVisibility(View.GONE);
                errorLayout.setContent(R.string.cc_is_wifi);
                errorLayout.setOperateName(R.string.cc_go_on);
                errorLayout.setVisibility(View.VISIBLE);
                pausePlayback();
                reconnectPending = true;
            } else {
                //wifi
                playControl.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                // The Wi-Fi branch clears the notice and the pending flag but does not call
                // startPlayback itself.
                reconnectPending = false;
            }
        }
    }

    /**
     * Receives DWLive callbacks; chat and user-count updates touch views, so they run through
     * runOnUiThread.
     */
    private class LiveMessageListener extends CCLiveListener {

        /**
         * 是否接收过历史记录
         */
        private boolean historyLoaded;

        @Override
        public void onLiveStatus(DWLive.PlayStatus status) {
            super.onLiveStatus(status);
        }

        @Override
        public void onStreamEnd(boolean result) {
            super.onStreamEnd(result);
        }

        @Override
        public void onException(DWLiveException exception) {
            super.onException(exception);
            // SDK exceptions are only logged; no notice is shown to the user.
            Log.e("cc", Log.getStackTraceString(exception));
        }

        @Override
        public void onHistoryChatMessage(final ArrayList<ChatMessage> msgList) {
            super.onHistoryChatMessage(msgList);
            // Only the first history batch is applied; the flag is set even for an empty batch, so
            // any later batch is ignored.
            if (historyLoaded) return;
            historyLoaded = true;
            if (msgList == null || msgList.size() == 0) {
                //无历史消息
                Log.e("cc", "无历史聊天信息");
            } else {
                CCLivePlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each message is stored, sent as a danmaku and added to chat. The chat
                        // entry is read back as the store's last element after each add.
                        int size = msgList.size();
                        for (int i = 0; i < size; i++) {
                            ChatMessage chatMessage = msgList.get(i);
                            ChatMessageStore.getInstance().add(chatMessage);
                            if (danmakuLayout != null) {
                                danmakuLayout.sendDanmaku(danmakuLayout.createDanmaku(chatMessage.getMessage()));
                            }
                            if (chatLayout != null && ChatMessageStore.getInstance().size() > 0) {
                                chatLayout.addMessage(ChatMessageStore.getInstance().get(ChatMessageStore.getInstance().size() - 1));
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onPublicChatMessage(final ChatMessage chatMessage) {
            super.onPublicChatMessage(chatMessage);
            // A live message takes the same path as a history message: store, danmaku, then the
            // store's last entry into chat.
            CCLivePlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatMessageStore.getInstance().add(chatMessage);
                    if (danmakuLayout != null) {
                        danmakuLayout.sendDanmaku(danmakuLayout.createDanmaku(chatMessage.getMessage()));
                    }
                    if (chatLayout != null && ChatMessageStore.getInstance().size() > 0) {
                        chatLayout.addMessage(ChatMessageStore.getInstance().get(ChatMessageStore.getInstance().size() - 1));
                    }
                }
            });
        }

        @Override
        public void onUserCountMessage(final int userCount) {
            super.onUserCountMessage(userCount);
            // Shows the raw count as text; the view's position and visibility are managed by
            // updateUserCountPosition and onControlsVisibilityChanged.
            CCLivePlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (userCountView != null) {
                        userCountView.setText(String.valueOf(userCount));
                    }
                }
            });
        }
    }
}
