/*
 * Plays a recorded live stream through the single shared player held by LivePlayerManager2, with
 * an overlay of chat history shown as danmaku, a seek bar, drag-to-seek, and a normal layout and a
 * large layout. The constructor path registers this view for EventBus events and player callbacks,
 * and the host must then call bindLive. bindLive fetches the replay start time in the background,
 * then sets the m3u8 source, and PlayerEventListener.onPrepared starts playback and seeks. The
 * manager's active, prepared and user-paused flags and the video size are shared with other users
 * of the same player, so this view reads them rather than keeping its own copies. releaseResources
 * must be called to stop background work and detach the callbacks.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.classicalcourse.TimeFormatter;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.loader.ContactQueryManager;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.event.AddDanmakuEvent;
import com.elnoren.mobile.live.event.ChatForbiddenEvent;
import com.elnoren.mobile.live.event.ChatForbiddenToggleEvent;
import com.elnoren.mobile.live.event.FullScreenEvent;
import com.elnoren.mobile.live.event.PraiseCountEvent;
import com.elnoren.mobile.live.event.PraiseEvent;
import com.elnoren.mobile.live.event.SendMessageEvent;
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
import com.ksyun.media.player.KSYMediaPlayer;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

import org.apache.http.HttpEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 回看播放界面
 */
public class LiveReplayView extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnClickListener,
      View.OnTouchListener, LiveChatBar.OnLiveChatBarListener, LiveChatHelper.Callback {

   /**
    * Set only by bindLive and dereferenced without null checks in most actions (playback, reward,
    * notes, danmaku history), so bindLive must run before any of them.
    */
   private LiveParams liveParams;
   private UserInfo userInfo;
   /**
    * Copied once from the logged-in user in initData. userRealName is the prefix on danmaku that
    * this view shows locally for messages the user sends.
    */
   private String userId;
   private String userPuid;
   private String userRealName;

   /**
    * Passed unchanged to the forward attachment and to PullListener.onMinimize.
    */
   private String liveSource;

   private Context context;

   /**
    * True only when the live's puid text equals the current user's puid (see isOwnLive). In that
    * case the chat bar shows the toggle button for chatSilenced, and setControlsVisible greys out
    * and disables reward and praise.
    */
   private boolean isChatForbidden;

   // ui components
   private PullListener pullListener;
   /**
    * Assigned only in applyLargeLayout and applyNormalLayout. setWindowStyle does not assign it,
    * so a requested style takes effect only once one of those runs.
    */
   private WindowStyle windowStyle = WindowStyle.NORMAL;
   private int screenWidth;
   private int screenHeight;
   /**
    * Height in pixels of the player area in normal layout. initScreenSize rescales it from the 640
    * baseline.
    */
   private int playerBaseHeight = 640;
   private View playerContent;
   private TextureView textureView;
   private DanmakuLayout danmakuLayout;
   private View focusPanel;
   private ProgressBar pullLoadingBar;
   private TextView scrollTimeView;
   private View statusPanel;
   private ProgressBar loadingBar;
   private TextView statusText;
   private Button statusButton;
   private View topBar;
   private ImageButton leftButton;
   private CircleImageView anchorImage;
   private TextView anchorName;
   private SwitchCompat danmuSwitch;
   private ImageButton forwardButton;
   private ImageButton rightButton;
   private View bottomBar;
   private ImageButton zoomButton;
   private Button rewardButton;
   private ImageButton playButton;
   private TextView currentTimeView;
   private SeekBar progressBar;
   private TextView totalTimeView;
   private Button praiseButton;
   private TextView rewardCountView;
   private TextView praiseCountView;
   private TextView editView;
   private TextView quickRemarkTextView;
   private LiveQuickRemarkView quickRemarkView;
   private LiveChatBar chatBar;
   private LinearLayout noteLayout;
   private Button screenShotButton;
   private Button writeNoteButton;

   /**
    * Local paused flag used by scheduleLoading, loadingRunnable and togglePlay. The manager's
    * userPaused flag separately records that a pause came from the user.
    */
   private boolean isPaused;
   /**
    * Position in milliseconds that the user last dragged the seek bar to. It is applied only when
    * the drag ends.
    */
   private int seekTarget = 0;
   /**
    * When false, pausePlayback leaves the player running but still switches the icon and pauses
    * the danmaku. onLeftButtonClick sets it before minimizing.
    */
   private boolean allowPause = true;
   /**
    * Inverted on every setControlsVisible call, whatever the argument. onSingleTapAction passes it
    * back in, so successive taps alternate.
    */
   private boolean controlsVisible = true;

   /**
    * Start offset in milliseconds. It is written on the request thread in loadReplayData and read
    * on the main thread in onPrepared, hence the atomic.
    */
   private final AtomicLong replayStartTime = new AtomicLong();
   /**
    * Each executor has one thread, so its tasks run in submission order. The tasks check
    * isShutdown so that shutdownNow in releaseResources makes them return early.
    */
   private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
   private final ExecutorService rewardExecutor = Executors.newSingleThreadExecutor();
   private final ExecutorService danmakuExecutor = Executors.newSingleThreadExecutor();
   private final ExecutorService redPaperExecutor = Executors.newSingleThreadExecutor();
   /**
    * Added to the manager in registerPlayerCallbacks and removed in releaseResources.
    */
   private final PlayerCallback playerListener = new PlayerEventListener();
   /**
    * Three handlers keep the tasks apart. Calling removeCallbacksAndMessages(null) on hideHandler,
    * as pausePlayback and requestReplayStart do, cannot cancel the one-second progress tick or the
    * controls auto-hide. Each handler is bound to the looper of the thread that builds the view.
    */
   private final Handler mainHandler = new Handler();
   private final Handler progressHandler = new Handler();
   private final Handler hideHandler = new Handler();
   /**
    * Connects the TextureView's surface to the shared player. If the player does not exist yet
    * when the texture appears, the surface is kept here.
    */
   private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {

         // Only one Surface is wrapped per texture lifetime. A second availability callback while
         // one is held is ignored until onSurfaceTextureDestroyed clears it.
         if (surface == null) {
            surface = new Surface(surfaceTexture);
            if (LivePlayerManager2.getInstance().getPlayer() != null) {
               LivePlayerManager2.getInstance().getPlayer().setSurface(surface);
               LivePlayerManager2.getInstance().getPlayer().setVideoScalingMode(2);
            }
         }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

         // Scaling mode is reapplied after a resize only while the player is playing.
         if (LivePlayerManager2.getInstance().getPlayer() != null && LivePlayerManager2.getInstance().getPlayer().isPlaying()) {
            LivePlayerManager2.getInstance().getPlayer().setVideoScalingMode(2);
         }
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

         // The player is detached before the Surface is released, so it never holds a released
         // surface. Returning true tells TextureView to release the SurfaceTexture itself.
         if (LivePlayerManager2.getInstance().getPlayer() != null) {
            LivePlayerManager2.getInstance().getPlayer().setSurface(null);
         }
         if (surface != null) {
            surface.release();
            surface = null;
         }
         return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

      }
   };
   /**
    * Non-null between the available and destroyed callbacks.
    */
   private Surface surface;
   /**
    * Set when the replay completes or the user seeks to or past the duration. togglePlay then
    * restarts from 0 instead of resuming, and onCompletion uses it to run its end handling only
    * once.
    */
   private boolean reachedEnd = false;
   private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

         // Only changes made by the user are recorded. The bar's own updates from setVideoProgress
         // every second therefore do not overwrite the drag target.
         if (b) {
            seekTarget = i;
         }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      // Seeks once, when the finger lifts, and not on every move. Example: with a duration of
      // 60000, releasing at 60000 sets reachedEnd, marks the user pause and pauses; releasing at
      // 30000 clears reachedEnd.
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

         LivePlayerManager2.getInstance().getPlayer().seekTo(seekTarget);
         setVideoProgress(seekTarget);
         // Keeps the danmaku timeline aligned with the new video position.
         danmakuLayout.syncTime(seekTarget);

         if (seekTarget >= LivePlayerManager2.getInstance().getPlayer().getDuration()) {
            reachedEnd = true;
            LivePlayerManager2.getInstance().setUserPaused(true);
            pausePlayback();
         } else {
            reachedEnd = false;
         }
      }
   };
   /**
    * Re-posted by setVideoProgress once a second until the end is reached.
    */
   private Runnable progressRunnable = new Runnable() {
      @Override
      public void run() {

         refreshProgress();
      }
   };
   /**
    * Posted 10 seconds after the controls are shown. Every setControlsVisible call cancels it
    * first.
    */
   private Runnable hideControlsRunnable = new Runnable() {

      @Override
      public void run() {

         setControlsVisible(false);
      }
   };
   /**
    * Whether the chat room is silenced. It is set from ChatForbiddenEvent and flipped locally by
    * the owner's button.
    */
   private boolean chatSilenced = false;
   /**
    * Runs requestReplayStart, which reports the play state. controlListener posts it.
    */
   private Runnable hideRunnable = new Runnable() {
      @Override
      public void run() {

         requestReplayStart();
      }
   };
   /**
    * Each buffer-state change cancels all pending hideHandler work and posts the report again 10
    * seconds later, so only the last change in a burst leads to a report. Example: changes at 0 s
    * and 4 s give a single report at 14 s.
    */
   private PlayerBufferListener controlListener = new PlayerBufferListener() {
      @Override
      public void onStateChanged() {

         hideHandler.removeCallbacksAndMessages(null);
         hideHandler.postDelayed(hideRunnable, 10000);
      }
   };

   /**
    * Retry step posted 3 seconds after scheduleLoading. If playback became inactive or paused in
    * the meantime, it only hides the spinner.
    */
   private Runnable loadingRunnable = new Runnable() {
      @Override
      public void run() {

         if (!LivePlayerManager2.getInstance().isActive() || isPaused) {
            hideLoading();
         } else {
            try {
               if (LivePlayerManager2.getInstance().getPlayer() != null) {
                  // A replay reloads its current source in place. Otherwise the same source is set
                  // again and prepared through setReplayDataSource.
                  if (LivePlayerManager2.getInstance().isReplay()) {
                     LivePlayerManager2.getInstance().getPlayer().reload(LivePlayerManager2.getInstance().getPlayer().getDataSource(), false);
                  } else {
                     setReplayDataSource(LivePlayerManager2.getInstance().getPlayer().getDataSource());
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   };
   /**
    * Keeps getRewardCount from queuing a second request while one is pending.
    */
   private boolean rewardRequesting = false;
   private NoteLauncher noteManager;
   /**
    * Fed by onTouch on focusPanel. This view is its listener and receives the tap and scroll
    * callbacks below.
    */
   private GestureDetector gestureDetector = new GestureDetector(this);
   /**
    * Drag-to-seek state for one gesture: the accumulated horizontal distance, the down X used to
    * detect a new gesture, and the position when the gesture began.
    */
   private float scrollDistance = 0.0F;
   private float lastScrollX = 0.0F;
   private long scrollStartPos = 0L;

   public LiveReplayView(Context context) {

      super(context);
      setup(context);
   }

   public LiveReplayView(Context context, AttributeSet attrs) {

      super(context, attrs);
      setup(context);
   }

   public LiveReplayView(Context context, AttributeSet attrs, int defStyleAttr) {

      super(context, attrs, defStyleAttr);
      setup(context);
   }

   /**
    * The order matters. initData supplies the context used by initScreenSize and initViews, and
    * bindListeners needs the views that initViews looks up. Player callbacks are added last
    * because they touch those views.
    */
   private void setup(Context context) {

      initData(context);
      initScreenSize();
      registerEventBus();
      initViews();
      bindListeners();
      registerPlayerCallbacks();
   }

   private void initData(Context context) {

      this.context = context;
      // Expects a current user to be present; its id, puid and real name are read straight away.
      userInfo = LoginManager.getInstance(getContext()).getCurrentUser();
      userId = userInfo.getId();
      userPuid = userInfo.getPuid();
      userRealName = userInfo.getRealName();
      noteManager = new NoteLauncher(this.context);
   }

   /**
    * Scales the 640 px baseline by the screen height. Examples: 960 gives 320, 1280 gives 480,
    * 1920 stays at 640 because no branch matches, and 2340 gives 800.
    */
   private void initScreenSize() {

      playerBaseHeight = 640;

      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
      screenWidth = metrics.widthPixels;
      screenHeight = metrics.heightPixels;
      if (screenHeight <= 960) {
         playerBaseHeight = (int) (playerBaseHeight * 0.5f);
      } else if (screenHeight <= 1280) {
         playerBaseHeight = (int) (playerBaseHeight * 0.75f);
      } else if (screenHeight > 1920) {
         playerBaseHeight = (int) (playerBaseHeight * 1.25f);
      }
   }

   /**
    * Inflates the layout into this view and caches the children. The quick remark panel and the
    * chat bar start hidden; showQuickRemark and enterEditMode show them.
    */
   private void initViews() {

      LayoutInflater.from(context).inflate(R.layout.view_replay_window, this);
      playerContent = findViewById(R.id.player_content);
      textureView = (TextureView) findViewById(R.id.sv_player);
      danmakuLayout = (DanmakuLayout) findViewById(R.id.danmaku_layout);
      focusPanel = findViewById(R.id.focus_panel);
      pullLoadingBar = (ProgressBar) findViewById(R.id.pb_pull_loading);
      scrollTimeView = (TextView) findViewById(R.id.scroll_time);
      statusPanel = findViewById(R.id.status_panel);
      loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
      statusText = (TextView) findViewById(R.id.tv_status);
      statusButton = (Button) findViewById(R.id.btn_status_operate);
      topBar = findViewById(R.id.top_bar);
      leftButton = (ImageButton) findViewById(R.id.ibtn_left);
      anchorImage = (CircleImageView) findViewById(R.id.iv_anchor);
      anchorName = (TextView) findViewById(R.id.tv_anchor);
      danmuSwitch = (SwitchCompat) findViewById(R.id.danmu_switch);
      danmuSwitch.setThumbResource(R.drawable.danmaku_thumb);
      danmuSwitch.setTrackResource(R.drawable.danmaku_track);
      forwardButton = (ImageButton) findViewById(R.id.ibtn_forward);
      rightButton = (ImageButton) findViewById(R.id.ibtn_right);
      bottomBar = findViewById(R.id.bottom_bar);
      zoomButton = (ImageButton) findViewById(R.id.ibtn_zoom);
      rewardButton = (Button) findViewById(R.id.btn_live_reward);
      playButton = (ImageButton) findViewById(R.id.ibtn_play);
      currentTimeView = (TextView) findViewById(R.id.tv_current_timer);
      progressBar = (SeekBar) findViewById(R.id.sb_progress);
      totalTimeView = (TextView) findViewById(R.id.tv_timer);
      praiseButton = (Button) findViewById(R.id.btn_praise);
      rewardCountView = (TextView) findViewById(R.id.tv_reward_count);
      praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
      editView = (TextView) findViewById(R.id.tv_edit);
      quickRemarkTextView = (TextView) findViewById(R.id.tv_quick_remark);
      quickRemarkView = (LiveQuickRemarkView) findViewById(R.id.quick_remark_view);
      quickRemarkView.setVisibility(GONE);
      chatBar = (LiveChatBar) findViewById(R.id.live_chat_bar);
      chatBar.setVisibility(GONE);
      noteLayout = (LinearLayout) findViewById(R.id.note_layout);
      screenShotButton = (Button) findViewById(R.id.screen_shot);
      writeNoteButton = (Button) findViewById(R.id.write_note);
   }

   private void bindListeners() {

      focusPanel.setOnTouchListener(this);
      leftButton.setOnClickListener(this);
      forwardButton.setOnClickListener(this);
      rightButton.setOnClickListener(this);
      statusButton.setOnClickListener(this);
      zoomButton.setOnClickListener(this);
      playButton.setOnClickListener(this);
      rewardButton.setOnClickListener(this);
      praiseButton.setOnClickListener(this);
      quickRemarkTextView.setOnClickListener(this);
      editView.setOnClickListener(this);
      rewardCountView.setOnClickListener(this);
      screenShotButton.setOnClickListener(this);
      writeNoteButton.setOnClickListener(this);
      progressBar.setOnSeekBarChangeListener(seekListener);
      chatBar.setOnLiveChatBarListener(this);
      // The switch only shows or hides the overlay. applyNormalLayout hides it and
      // applyLargeLayout shows it whatever the switch position.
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

      textureView.setSurfaceTextureListener(surfaceListener);

      quickRemarkView.setOnLiveQuickRemarkListener(new LiveQuickRemarkView.OnLiveQuickRemarkListener() {
         @Override
         public void onQuickRemark(CharSequence content) {

            // Remarks are acted on only in LARGE style. The message goes to the room through
            // SendMessageEvent and is also drawn locally at once, prefixed with the user's real
            // name and a full-width colon.
            if (WindowStyle.LARGE.equals(windowStyle)) {
               EventBus.getDefault().post(new SendMessageEvent(content));

               String content_ = userRealName + "：" + content;
               master.flame.danmaku.danmaku.model.d danmu = danmakuLayout.createDanmaku(content_);
               danmakuLayout.sendDanmaku(danmu);

               // After sending, the remark entry and the note buttons return and the remark panel
               // closes.
               quickRemarkTextView.setVisibility(VISIBLE);
               screenShotButton.setVisibility(VISIBLE);
               writeNoteButton.setVisibility(VISIBLE);
               quickRemarkView.setVisibility(GONE);
            }
         }
      });
   }

   private void registerPlayerCallbacks() {

      // The manager is initialised before the callbacks are added to it.
      LivePlayerManager2.getInstance().init(context);
      LivePlayerManager2.getInstance().addPlayerCallback(playerListener);
      LivePlayerManager2.getInstance().addBufferListener(controlListener);
   }

   /**
    * Starts the danmaku layer with a replay parser, then loads the whole chat room history on
    * danmakuExecutor and hands it to that parser as timed items on the main thread.
    */
   private void loadDanmakuHistory() {

      final master.flame.danmaku.danmaku.a.a_2 parser = new ReplayDanmakuParser(context);
      danmakuLayout.start(5, parser);

      danmakuExecutor.execute(new Runnable() {
         @Override
         public void run() {

            // Shutdown is checked around every blocking fetch, so releaseResources stops the
            // paging loop between pages.
            if (danmakuExecutor.isShutdown()) {
               return;
            }

            final ArrayList<CXIMMessage> messageList1 = new ArrayList<>();
            // The paging cursor. Each page starts after the last message id of the previous page,
            // beginning from "0".
            String lastMessageId = "0";
            final List<DanmakuItem> danmakuList = new ArrayList<>();
            ChatManager cxChatManager = ChatManager.getInstance(context);
            int messagesCount = 0;
            // page through the chat room history, 50 messages at a time
            do {
               if (danmakuExecutor.isShutdown()) {
                  return;
               }
               ArrayList<CXIMMessage> messageList0 = cxChatManager.getImManager().LoadNumbersChatroomOfMessagesAfterMessageId(liveParams.getChatRoomId() + "", 50, lastMessageId);
               if (danmakuExecutor.isShutdown()) {
                  return;
               }
               // A page shorter than 50 ends the loop. Example: 120 messages arrive as 50, 50 and
               // 20; exactly 100 need a third, empty fetch before the loop stops.
               if(messageList0 != null && messageList0.size() > 0) {
                  messagesCount = messageList0.size();
                  lastMessageId = messageList0.get(messageList0.size() - 1).getMessageId();
                  messageList1.addAll(messageList0);
               } else {
                  messagesCount = 0;
               }
               if (danmakuExecutor.isShutdown()) {
                  return;
               }
            } while(messagesCount == 50);

            // Contact lookups and the danmaku data run on the main thread.
            mainHandler.post(new Runnable() {
               @Override
               public void run() {

                  // With no history, the parser started above gets no data.
                  if (messageList1.size() == 0) {
                     return;
                  }

                  for (final CXIMMessage message : messageList1) {
                     // One contact query per message. Each callback appends an item whose time is
                     // the message's BarrageDelay in milliseconds.
                     ContactQueryManager.getInstance(context).query(message.getSendUid(), new ContactQueryManager.OnContactQueryListener() {
                        @Override
                        public void onQueryResult(ContactPersonInfo personInfo) {

                           String name = personInfo.getName();
                           if (StringUtils2.isEmpty(name)) {
                              name = "";
                           }
                           CXIMMessageBody[] messageBodies = message.getMessageBodys();
                           if (messageBodies != null && messageBodies.length > 0 && messageBodies[0] instanceof CXIMTextMessageBody) {
                              // Only the first body of each message is used, and only when it is a
                              // text body. The sender's name becomes "" when it is empty, which
                              // leaves the text as "：" followed by the content.
                              String messageData = name + "：" + ((CXIMTextMessageBody) messageBodies[0]).getTextContent();
                              long barrageDelay = parseBarrageDelay(message);
                              DanmakuItem danmakuItem = new DanmakuItem();
                              danmakuItem.setTime(barrageDelay);
                              danmakuItem.setContent(messageData);
                              danmakuList.add(danmakuItem);
                           }
                        }
                     });
                  }

                  // Serialisation runs right after the query loop, so the data holds only the
                  // items whose callbacks have already run by this point.
                  String danmakuData = JSON.toJSONString(danmakuList);
                  // The item list is turned into JSON bytes and wrapped in a stream for the
                  // danmaku library. An IllegalDataException raised while loading it is only
                  // printed.
                  InputStream in = new BufferedInputStream(new ByteArrayInputStream(danmakuData.getBytes()));
                  master.flame.danmaku.danmaku.loader.a_2 loader_ = master.flame.danmaku.danmaku.loader.a.c
                        .a(master.flame.danmaku.danmaku.loader.a.c.b_3);
                  try {
                     loader_.a(in);
                  } catch (IllegalDataException e) {
                     e.printStackTrace();
                  }
                  master.flame.danmaku.danmaku.a.b dataSource = loader_.a();
                  parser.a(dataSource);
               }
            });
         }
      });
   }

   /**
    * Reads the message's BarrageDelay attribute as seconds and returns milliseconds, truncated.
    * Example: "2.5" gives 2500. A missing or empty attribute, or a CXIMException, gives 0.
    */
   private long parseBarrageDelay(CXIMMessage message) {

      String result;
      try {
         result = message.getStringAttribute("BarrageDelay");
      } catch (CXIMException e) {
         Log.e("live_tag", Log.getStackTraceString(e));
         result = "";
      }
      return TextUtils.isEmpty(result) ? 0L : (long) (Float.valueOf(result) * 1000);
   }

   private void registerEventBus() {

      EventBus.getDefault().register(this);
   }

   private void unregisterEventBus() {

      EventBus.getDefault().unregister(this);
   }

   /**
    * Draws room messages as danmaku only while this view is shown and in LARGE style; all other
    * events are dropped.
    */
   @Subscribe
   public void onAddDanmakuEvent(AddDanmakuEvent event) {

      if(!isShown()) {
         return;
      }

      if (WindowStyle.LARGE.equals(windowStyle)) {
         CharSequence content = event.getContent();
         master.flame.danmaku.danmaku.model.d danmu = danmakuLayout.createDanmaku(content);
         danmakuLayout.sendDanmaku(danmu);
      }
   }

   @Subscribe
   public void updatePraiseCount(PraiseCountEvent event) {

      praiseCountView.setText(event.getCount());
   }

   /**
    * Stores the room's silenced state from the event and restyles the chat bar to match.
    */
   @Subscribe
   public void updateChatForbidden(ChatForbiddenEvent event) {

      chatSilenced = event.isForbidden();
      updateChatForbiddenState();
   }

   /**
    * Three cases. When silenced, the owner (isChatForbidden) keeps typing and sees the "open
    * silent" hint and the forbidden icon, while others get a silent bar and the "silencing" hint.
    * When not silenced, typing is allowed, and the owner's button shows the not-forbidden icon.
    */
   private void updateChatForbiddenState() {

      if (chatSilenced) {
         if (isChatForbidden) {
            chatBar.setSilent(false);
            chatBar.getEditText().setHint(R.string.open_silent);
            chatBar.getChatForbiddenBtn().setBackgroundResource(R.drawable.live_chat_forbidden);
         } else {
            chatBar.setSilent(true);
            chatBar.getEditText().setHint(R.string.silenting);
         }
      } else {
         chatBar.setSilent(false);
         chatBar.getEditText().setHint(R.string.topic_not_empty);
         if (isChatForbidden) {
            chatBar.getChatForbiddenBtn().setBackgroundResource(R.drawable.live_chat_not_forbidden );
         }

      }
   }

   /**
    * Unregistration happens here, but registration happens only once, on the constructor path, so
    * a reattached view does not receive events again.
    */
   @Override
   protected void onDetachedFromWindow() {

      unregisterEventBus();
      super.onDetachedFromWindow();
   }

   /**
    * -1 tells setVideoProgress to read the player's current position.
    */
   private void refreshProgress() {

      setVideoProgress(-1);
   }

   /**
    * Updates the seek bar and both time labels in milliseconds and keeps a once-a-second refresh
    * running. A negative position means "read it from the player". With no player it does nothing
    * and stops the tick.
    */
   private void setVideoProgress(int position) {

      if (LivePlayerManager2.getInstance().getPlayer() == null) {
         return;
      }

      long duration = LivePlayerManager2.getInstance().getPlayer().getDuration();
      long pos = position >= 0 ? position : LivePlayerManager2.getInstance().getPlayer().getCurrentPosition();

      // The bar's max is the duration in milliseconds, so progress values and seekTarget share
      // that unit.
      progressBar.setMax((int) duration);
      progressBar.setProgress((int) pos);
      String currentTime = TimeFormatter.format(pos);
      String totalTime = TimeFormatter.format(duration);
      currentTimeView.setText(currentTime);
      totalTimeView.setText(totalTime);
      // Once the position reaches the duration the tick stops. Otherwise any pending tick is
      // removed before posting, so exactly one stays queued.
      if (pos >= duration) {
         progressHandler.removeCallbacks(progressRunnable);
      } else {
         progressHandler.removeCallbacks(progressRunnable);
         progressHandler.postDelayed(progressRunnable, 1000);
      }
   }

   /**
    * Shows the controls for the current windowStyle and schedules them to hide after 10 seconds,
    * or hides them. The pending auto-hide is always cancelled first, so calls never leave two
    * queued.
    */
   private void setControlsVisible(boolean visible) {

      mainHandler.removeCallbacks(hideControlsRunnable);
      controlsVisible = !controlsVisible;

      if (visible) {
         // NORMAL style shows playback controls, zoom and screenshot only. Danmaku, reward,
         // praise, chat entry and quick remarks stay hidden.
         if (WindowStyle.NORMAL.equals(windowStyle)) {
            topBar.setVisibility(View.VISIBLE);
            danmuSwitch.setVisibility(GONE);
            bottomBar.setVisibility(View.VISIBLE);
            rewardButton.setVisibility(GONE);
            playButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            currentTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            praiseButton.setVisibility(GONE);
            zoomButton.setVisibility(View.VISIBLE);
            rewardCountView.setVisibility(GONE);
            praiseCountView.setVisibility(GONE);
            editView.setVisibility(GONE);
            quickRemarkTextView.setVisibility(GONE);
            quickRemarkView.setVisibility(GONE);
            updateNoteLayout();
            screenShotButton.setVisibility(View.VISIBLE);
            writeNoteButton.setVisibility(GONE);
         } else if (WindowStyle.LARGE.equals(windowStyle)) {
            topBar.setVisibility(View.VISIBLE);
            danmuSwitch.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            rewardButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            currentTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            praiseButton.setVisibility(View.VISIBLE);
            zoomButton.setVisibility(GONE);
            // For the owner of the live, reward and praise are shown but greyed out and disabled.
            if (isChatForbidden) {
               rewardButton.setBackgroundResource(R.drawable.live_gray_reward);
               rewardButton.setEnabled(false);
               praiseButton.setBackgroundResource(R.drawable.live_chat_gray_praise);
               praiseButton.setEnabled(false);
            } else {
               rewardButton.setBackgroundResource(R.drawable.live_reward);
               rewardButton.setEnabled(true);
               praiseButton.setBackgroundResource(R.drawable.live_chat_praise);
               praiseButton.setEnabled(true);
            }

            rewardCountView.setVisibility(View.VISIBLE);
            praiseCountView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            quickRemarkTextView.setVisibility(View.VISIBLE);
            quickRemarkView.setVisibility(GONE);
            updateNoteLayout();
            screenShotButton.setVisibility(View.VISIBLE);
            writeNoteButton.setVisibility(View.VISIBLE);
         }

         mainHandler.postDelayed(hideControlsRunnable, 10000);
      } else {
         topBar.setVisibility(GONE);
         bottomBar.setVisibility(GONE);
         rewardCountView.setVisibility(GONE);
         praiseCountView.setVisibility(GONE);
         editView.setVisibility(GONE);
         quickRemarkTextView.setVisibility(GONE);
         quickRemarkView.setVisibility(GONE);
         screenShotButton.setVisibility(GONE);
         writeNoteButton.setVisibility(GONE);
      }
   }

   /**
    * Places the note buttons on the right edge. In LARGE style on a landscape screen they sit
    * above the quick remark entry, with vertical centring removed; otherwise they are vertically
    * centred and the ABOVE rule is removed. addRule with 0 removes that rule.
    */
   private void updateNoteLayout() {

      if (WindowStyle.LARGE.equals(windowStyle)) {
         WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         DisplayMetrics dm = new DisplayMetrics();
         wm.getDefaultDisplay().getMetrics(dm);
         if (dm.widthPixels > dm.heightPixels) {
            RelativeLayout.LayoutParams pnlp = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
            pnlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pnlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pnlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            pnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pnlp.addRule(RelativeLayout.ABOVE, R.id.tv_quick_remark);
            noteLayout.setLayoutParams(pnlp);
         } else {
            RelativeLayout.LayoutParams pnlp = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
            pnlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pnlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pnlp.addRule(RelativeLayout.CENTER_VERTICAL);
            pnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pnlp.addRule(RelativeLayout.ABOVE, 0);
            noteLayout.setLayoutParams(pnlp);
         }
      } else {
         RelativeLayout.LayoutParams pnlp = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
         pnlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
         pnlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         pnlp.addRule(RelativeLayout.CENTER_VERTICAL);
         pnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         pnlp.addRule(RelativeLayout.ABOVE, 0);
         noteLayout.setLayoutParams(pnlp);
      }
   }

   /**
    * 绑定直播
    *
    * @throws LiveException liveParams 为空时
    */
   public void bindLive(LiveParams liveParams, String liveSource) throws LiveException {

      if (liveParams == null) {
         throw new LiveException("liveParams instance is null");
      }

      this.liveParams = liveParams;
      this.liveSource = liveSource;
      // Set before resetState, which shows or hides the chat bar's forbidden button based on it.
      isChatForbidden = isOwnLive(this.liveParams);

      if (pullListener != null) {
         pullListener.onScreenModeRequest(true, false, false, false);
      }

      // Both setWindowStyle(NORMAL) calls go through applyNormalLayout, which calls
      // setControlsVisible(true). Each call inverts controlsVisible, so together they leave it as
      // it was.
      setWindowStyle(WindowStyle.NORMAL);
      resetState();
      bindAnchor(getPuidText(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());
      setWindowStyle(WindowStyle.NORMAL);

      // With no active player, the status panel shows the loading spinner without text until
      // onPrepared hides it.
      if (!LivePlayerManager2.getInstance().isActive()) {
         showDefaultStatus();
      }

      if (!LivePlayerManager2.getInstance().isActive()) {
         loadReplayData();
      } else {
         // The icon and isPaused follow the manager's userPaused flag, so a pause made before
         // minimizing survives reopening.
         if (LivePlayerManager2.getInstance().isUserPaused()) {
            playButton.setImageResource(R.drawable.live_replay_start);
            isPaused = true;
         } else {
            playButton.setImageResource(R.drawable.live_replay_pause);
            isPaused = false;
         }
         refreshProgress();
      }

      loadDanmakuHistory();
   }

   /**
    * 继续播放
    */
   public void resumePlayback() {

      if (LivePlayerManager2.getInstance().isUserPaused()) {
         return;
      }

      if (LivePlayerManager2.getInstance().getPlayer() != null && LivePlayerManager2.getInstance().isActive()) {
         LivePlayerManager2.getInstance().getPlayer().start();
         isPaused = false;
      }
      playButton.setImageResource(R.drawable.live_replay_pause);
      danmakuLayout.resume();
      requestReplayStart();
   }

   /**
    * 暂停播放
    */
   public void pausePlayback() {

      // The player is paused only when allowed and active. The icon switches and pending
      // play-state reports are dropped in every case.
      if (allowPause && LivePlayerManager2.getInstance().getPlayer() != null && LivePlayerManager2.getInstance().isActive()) {
         LivePlayerManager2.getInstance().getPlayer().pause();
         isPaused = true;
      }

      playButton.setImageResource(R.drawable.live_replay_start);
      hideHandler.removeCallbacksAndMessages(null);
      if (danmakuLayout != null) {
         danmakuLayout.pause();
      }
   }

   /**
    * 释放View资源
    */
   public void releaseResources() {

      if(singleThreadExecutor != null){
         singleThreadExecutor.shutdownNow();
      }
      if(rewardExecutor != null){
         rewardExecutor.shutdownNow();
      }
      if(danmakuExecutor != null){
         danmakuExecutor.shutdownNow();
      }


      if (danmakuLayout != null) {
         danmakuLayout.release();
      }

      mainHandler.removeCallbacksAndMessages(null);
      hideHandler.removeCallbacksAndMessages(null);
      progressHandler.removeCallbacksAndMessages(null);
      LivePlayerManager2.getInstance().removePlayerCallback(playerListener);
      LivePlayerManager2.getInstance().removeBufferListener(controlListener);
      if (LivePlayerManager2.getInstance().shouldRelease() && LivePlayerManager2.getInstance().getPlayer() != null) {
         LivePlayerManager2.getInstance().release();
      }
   }

   /**
    * Always consumes the back press and handles it like the top-left button.
    */
   public boolean onBackPressed() {

      onLeftButtonClick();
      return true;
   }

   /**
    * Only in LARGE style: posts the message to the room, draws it locally with the user's name and
    * clears the input.
    */
   @Override
   public void onSendMessage(CharSequence request) {

      if (WindowStyle.LARGE.equals(windowStyle)) {
         EventBus.getDefault().post(new SendMessageEvent(request));

         String content_ = userRealName + "：" + request;
         master.flame.danmaku.danmaku.model.d danmu = danmakuLayout.createDanmaku(content_);
         danmakuLayout.sendDanmaku(danmu);
         chatBar.getEditText().setText("");
      }
   }

   @Override
   public void onEmotionButtonClick(Button button) {

   }

   @Override
   public void onVoiceButtonClick(Button voiceButton) {

   }

   /**
    * Flips the local flag and posts the toggle. The chat bar is restyled only in
    * updateChatForbidden, not here.
    */
   @Override
   public void onChatForbiddenButtonClick(Button chatForbiddenButton) {
      chatSilenced = !chatSilenced;
      EventBus.getDefault().post(new ChatForbiddenToggleEvent(chatSilenced));
   }

   @Override
   public void onRefresh() {

   }

   /**
    * Stops the shared player, resets the UI and hands liveParams to the host through onRestart,
    * with the manager marked as restarting. Without a PullListener, only the stop and reset
    * happen.
    */
   public void restartPlayback() {

      stopPlayback();
      resetState();

      hideHandler.removeCallbacksAndMessages(hideRunnable);
      if (pullListener != null) {
         LivePlayerManager2.getInstance().setRestarting(true);
         pullListener.onRestart(liveParams);
      }
   }

   /**
    * Drops any pending hideRunnable and reports the play state for this stream and vdoid. It does
    * nothing until bindLive has set liveParams.
    */
   private void requestReplayStart() {

      if (hideHandler == null || liveParams == null || userInfo == null) {
         return;
      }

      hideHandler.removeCallbacksAndMessages(null);
      LivePlayerManager2.getInstance().reportPlayState(userInfo, liveParams.getStreamName(), liveParams.getVdoid());
   }

   private void loadReplayUrl() {

      setReplayDataSource(getReplayUrl());
   }

   /**
    * Returns the m3u8 address from the live's download info, or null when there is none.
    * setReplayDataSource ignores null.
    */
   private String getReplayUrl() {

      if (liveParams != null) {
         if (liveParams.getDownUrl() != null) {
            return liveParams.getDownUrl().getM3u8Url();
         }
      }
      return null;
   }

   /**
    * Sets the source and starts async preparation; PlayerEventListener.onPrepared continues from
    * there. A null or blank URL is ignored, and any exception from the player is logged.
    */
   private void setReplayDataSource(String url) {

      try {
         if (url == null || url.trim().length() == 0) {
            return;
         }

         LivePlayerManager2.getInstance().getPlayer().setDataSource(url);
         LivePlayerManager2.getInstance().getPlayer().prepareAsync();
         // The manager is marked active as soon as preparation starts, so togglePlay and the retry
         // logic treat the player as running.
         LivePlayerManager2.getInstance().setActive(true);

         playButton.setImageResource(R.drawable.live_replay_pause);
      } catch (Exception e) {
         Log.e("live_tag", Log.getStackTraceString(e));
      }
   }

   /**
    * Loads the anchor's avatar and name. Tapping either opens the profile only while logged in.
    * The puid is "" when the live's puid is 0.
    */
   private void bindAnchor(final String puid, String iconUrl, String userName) {

      ActivityUtils.loadImage(context, iconUrl, anchorImage, R.drawable.icon_user_head_portrait);

      anchorImage.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {

            if (LoginManager.getInstance(context).isLoggedIn()) {
               PersonInfoLauncher.launch(context, null, puid);
            }
         }
      });

      anchorName.setText(userName);
      anchorName.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {

            if (LoginManager.getInstance(context).isLoggedIn()) {
               PersonInfoLauncher.launch(context, null, puid);
            }
         }
      });
   }

   private void showLoading() {

      pullLoadingBar.setVisibility(View.VISIBLE);
   }

   private void hideLoading() {

      pullLoadingBar.setVisibility(GONE);
   }

   public void showDefaultStatus() {

      showStatus(null);
   }

   /**
    * The spinner is always shown. A null or empty status hides the text line, and the action
    * button is hidden.
    */
   public void showStatus(String status) {

      loadingBar.setVisibility(View.VISIBLE);

      if (!StringUtils2.isEmpty(status)) {
         statusText.setText(status);
         statusText.setVisibility(View.VISIBLE);
      } else {
         statusText.setVisibility(GONE);
      }

      statusButton.setVisibility(GONE);
      statusPanel.setVisibility(View.VISIBLE);
   }

   public void hideStatus() {

      statusPanel.setVisibility(GONE);
      loadingBar.setVisibility(GONE);
   }

   /**
    * Clears per-live UI before a live is bound or restarted: cancels the retry, clears the anchor
    * and its listeners, and shows the chat forbidden button only for the owner.
    */
   private void resetState() {

      mainHandler.removeCallbacks(loadingRunnable);

      isPaused = false;
      anchorImage.setImageResource(R.drawable.icon_user_head_portrait);
      anchorImage.setOnClickListener(null);
      anchorName.setText("");
      anchorName.setOnClickListener(null);

      if(isChatForbidden) {
         chatBar.getChatForbiddenBtn().setVisibility(View.VISIBLE);
         chatBar.getChatForbiddenBtn().setBackgroundResource(R.drawable.live_chat_not_forbidden);
         chatBar.setChatForbiddenBtnVisible(true);
      } else {
         chatBar.getChatForbiddenBtn().setVisibility(GONE);
         chatBar.setChatForbiddenBtnVisible(false);
      }

      hideLoading();
      showClosedStatus();
   }

   /**
    * Prepares the status panel for a closed state while leaving it hidden. Removing the click
    * listener here means later taps on the status button no longer reach onClick.
    */
   private void showClosedStatus() {

      statusPanel.setVisibility(GONE);
      loadingBar.setVisibility(View.VISIBLE);
      statusText.setText("");
      statusText.setVisibility(View.VISIBLE);
      statusButton.setText("关闭");
      statusButton.setOnClickListener(null);
      statusButton.setVisibility(View.VISIBLE);
   }

   /**
    * LARGE posts FullScreenEvent and continues 200 ms later in enterLargeStyle; NORMAL is applied
    * at once.
    */
   private void setWindowStyle(WindowStyle windowStyle) {

      if (WindowStyle.LARGE.equals(windowStyle)) {
         EventBus.getDefault().post(new FullScreenEvent());
         mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

               enterLargeStyle();
            }
         }, 200);
      } else {
         applyNormalLayout();
      }
   }

   private void toggleWindowStyle() {

      if (windowStyle.equals(WindowStyle.NORMAL)) {
         setWindowStyle(WindowStyle.LARGE);
      } else {
         setWindowStyle(WindowStyle.NORMAL);
      }
   }

   /**
    * A landscape video only asks the host for another screen mode, so windowStyle stays unchanged
    * until onLargeStyleRequest runs applyLargeLayout. A portrait or square video gets the large
    * layout here and the host is told the new size.
    */
   private void enterLargeStyle() {

      if (LivePlayerManager2.getInstance().getVideoWidth() > LivePlayerManager2.getInstance().getVideoHeight()) {
         if (pullListener != null) {
            pullListener.onScreenModeRequest(false, false, true, false);
         }
      } else {
         if (pullListener != null) {
            pullListener.onScreenModeRequest(true, false, false, false);
         }
         applyLargeLayout();
         if (pullListener != null) {
            pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
         }
      }
   }

   /**
    * Fills the container and sizes the texture to the full display height, with the width taken
    * from the video's aspect ratio. It also shows the danmaku, refreshes the reward count and
    * shows the controls.
    */
   private void applyLargeLayout() {

      windowStyle = WindowStyle.LARGE;

      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
      int playerHeight = metrics.heightPixels;

      // adjust player container
      ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      playerContent.setLayoutParams(layoutParams);
      playerContent.invalidate();

      // adjust TextureView
      ViewGroup.LayoutParams surfaceLayoutParams = textureView.getLayoutParams();
      // Example: a display height of 1080 and a 720x1280 video give a width of 1080 * 0.5625 =
      // 607.
      surfaceLayoutParams.width = (int) (playerHeight * ((float) LivePlayerManager2.getInstance().getVideoWidth() / LivePlayerManager2.getInstance().getVideoHeight()));
      surfaceLayoutParams.height = playerHeight;
      textureView.setLayoutParams(surfaceLayoutParams);

      // show danmu
      danmakuLayout.show();
      getRewardCount();
      setControlsVisible(true);

   }

   /**
    * The container fills the width at playerBaseHeight. The texture keeps the video's aspect
    * ratio, or the screen's when the video size is unknown. Danmaku and the chat bar are hidden
    * and the controls are shown again.
    */
   private void applyNormalLayout() {

      windowStyle = WindowStyle.NORMAL;

      if (LivePlayerManager2.getInstance().getVideoWidth() > 0 && LivePlayerManager2.getInstance().getVideoHeight() > 0) {
         // Example: a base height of 480 and a 1280x720 video give a width of 480 * 1280 / 720 =
         // 853.
         int width = (int) (playerBaseHeight * ((float) LivePlayerManager2.getInstance().getVideoWidth() / LivePlayerManager2.getInstance().getVideoHeight()));
         int height = playerBaseHeight;

         // adjust player container
         ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
         layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
         layoutParams.height = height;
         playerContent.setLayoutParams(layoutParams);

         // adjust TextureView
         ViewGroup.LayoutParams surfaceLayoutParams = textureView.getLayoutParams();
         surfaceLayoutParams.width = width;
         surfaceLayoutParams.height = height;
         textureView.setLayoutParams(surfaceLayoutParams);
         textureView.setVisibility(VISIBLE);

         playerContent.invalidate();
      } else {
         // video size unknown: size the view from the screen's aspect ratio

         // adjust player container
         ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
         layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
         layoutParams.height = playerBaseHeight;
         playerContent.setLayoutParams(layoutParams);

         // adjust TextureView
         ViewGroup.LayoutParams surfaceLayoutParams = textureView.getLayoutParams();
         // Example: a base height of 480 on a 1080x1920 screen gives a width of 480 * 1080 / 1920
         // = 270.
         surfaceLayoutParams.width = (int) ((float) playerBaseHeight * screenWidth / screenHeight);
         surfaceLayoutParams.height = playerBaseHeight;
         textureView.setLayoutParams(surfaceLayoutParams);
         textureView.setVisibility(VISIBLE);

         playerContent.invalidate();
      }

      danmakuLayout.hide();
      chatBar.setVisibility(GONE);

      setControlsVisible(true);

      if (pullListener != null) {
         // The width is from the last layout pass, since the new params apply on the next pass.
         // The height reported is the target playerBaseHeight.
         pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerBaseHeight);
      }
   }

   private String getPuidText(LiveParams liveParams) {

      // A puid of 0 becomes "". Any other value becomes its decimal text, e.g. 123 gives "123".
      return liveParams.getPuid() == 0 ? "" : liveParams.getPuid() + "";
   }

   private boolean isOwnLive(LiveParams liveParams) {

      return liveParams != null && StringUtils2.isEqual(getPuidText(liveParams), userPuid);
   }

   /**
    * Shows the pull spinner and queues one retry in 3 seconds, replacing any pending retry.
    * Nothing is queued while inactive or paused.
    */
   private void scheduleLoading() {

      mainHandler.removeCallbacks(loadingRunnable);

      if (!LivePlayerManager2.getInstance().isActive() || isPaused) {
         return;
      }

      // show the loading indicator and retry after 3 seconds
      showLoading();
      mainHandler.postDelayed(loadingRunnable, 3000);
   }

   private void stopPlayback() {

      // Both manager flags are cleared before the player stops, so togglePlay afterwards sets the
      // source again instead of resuming.
      LivePlayerManager2.getInstance().setActive(false);
      LivePlayerManager2.getInstance().setPrepared(false);
      if (LivePlayerManager2.getInstance().getPlayer() != null) {
         LivePlayerManager2.getInstance().getPlayer().stop();
      }
      setKeepScreenOn(false);
      playButton.setImageResource(R.drawable.live_replay_start);
   }

   @Override
   public void onClick(View v) {

      // Clicks within 300 ms of the previous accepted click are dropped. The timestamp starts at
      // 0, so the first click always passes.
      if(System.currentTimeMillis() - lastClickTime <= 300){
         return;
      }

      lastClickTime = System.currentTimeMillis();
      switch (v.getId()) {
         case R.id.ibtn_left:
            onLeftButtonClick();
            break;
         case R.id.ibtn_forward:
            forwardLive();
            break;
         case R.id.ibtn_right:
            closeReplay();
            break;
         case R.id.ibtn_zoom:
            toggleZoom();
            break;
         case R.id.ibtn_play:
            togglePlay();
            break;
         case R.id.btn_status_operate:
            closeReplay();
            break;
         case R.id.btn_live_reward:
            openReward();
            break;
         case R.id.btn_praise:
            praise();
            break;
         case R.id.tv_edit:
            enterEditMode();
            break;
         case R.id.tv_quick_remark:
            showQuickRemark();
            break;
         case R.id.screen_shot:
            takeScreenShot();
            break;
         case R.id.write_note:
            writeNote();
            break;
         case R.id.tv_reward_count:
            openRedPaperList();
            break;
      }
   }

   private long lastClickTime;


   /**
    * A tap first closes an open quick remark panel. Otherwise it closes the chat bar and toggles
    * the controls through the controlsVisible parity.
    */
   private void onSingleTapAction() {

      if (quickRemarkView.getVisibility() == VISIBLE) {
         hideQuickRemark();
         return;
      }

      chatBar.setVisibility(GONE);
      setControlsVisible(controlsVisible);
      EventBus.getDefault().post(new FullScreenEvent());
   }

   /**
    * Slides the panel right by its own width over 400 ms and hides it only when the animation
    * ends.
    */
   private void hideQuickRemark() {

      TranslateAnimation toLeftAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
      toLeftAnim.setDuration(400);
      toLeftAnim.setAnimationListener(new Animation.AnimationListener() {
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
      quickRemarkView.startAnimation(toLeftAnim);
   }

   /**
    * Notifies the screen cast manager, then restarts through the host.
    */
   private void closeReplay() {

      ScreenCastManager.getInstance().castType(getContext(), 3);
      restartPlayback();
   }

   private void onLeftButtonClick() {

      // In LARGE style, back always asks for the first screen mode. A portrait video also returns
      // to NORMAL here; a landscape one waits for onNormalStyleRequest.
      if (WindowStyle.LARGE.equals(windowStyle)) {
         if (LivePlayerManager2.getInstance().getVideoWidth() > LivePlayerManager2.getInstance().getVideoHeight()) {
            if (pullListener != null) {
               pullListener.onScreenModeRequest(true, false, false, false);
            }
         } else {
            if (pullListener != null) {
               pullListener.onScreenModeRequest(true, false, false, false);
            }
            setWindowStyle(WindowStyle.NORMAL);
         }
      } else {
         // A playing replay is minimized instead of closed. allowPause becomes false when a float
         // window can be shown, so a later pausePlayback keeps the video running.
         if (LivePlayerManager2.getInstance().isReplay() && LivePlayerManager2.getInstance().getPlayer().isPlaying()) {
            if (pullListener != null) {
               allowPause = !DanmakuSettings.canShowFloatWindow(context);
               pullListener.onMinimize(liveParams, liveSource);
            }
         } else {
            closeReplay();
         }
      }
   }

   /**
    * Forwarding needs a logged-in user; otherwise the click is ignored.
    */
   private void forwardLive() {

      if (LoginManager.getInstance(context).isLoggedIn()) {
         Attachment att = ForwardHelper.createLiveAttachment(liveParams, liveSource);
         SourceData data = new SourceData();
         data.setSourceType(9);
         data.setChatAttachment(att);
         ForwardHelper.forward(context, data);
      }
   }

   private void toggleZoom() {

      toggleWindowStyle();
   }

   /**
    * Inactive: sets the player's current source again to start over. Paused: clears the user
    * pause, rewinds to 0 after an end, and resumes. Playing: marks a user pause and pauses.
    */
   private void togglePlay() {

      if (!LivePlayerManager2.getInstance().isActive()) {
         if (LivePlayerManager2.getInstance().getPlayer() != null) {
            setReplayDataSource(LivePlayerManager2.getInstance().getPlayer().getDataSource());
         }
      } else {
         if (isPaused) {
            LivePlayerManager2.getInstance().setUserPaused(false);

            if (reachedEnd) {
               reachedEnd = false;
               LivePlayerManager2.getInstance().getPlayer().seekTo(0);
               setVideoProgress(0);
            } else {
               refreshProgress();
            }
            resumePlayback();
         } else {
            LivePlayerManager2.getInstance().setUserPaused(true);
            pausePlayback();
         }
      }
   }

   /**
    * Opens the red paper list for this stream with the current user's puid.
    */
   private void openRedPaperList() {
      Intent intent = new Intent(getContext(), RedPaperListActivity.class);
      Bundle extras = new Bundle();
      extras.putString("byUid", null);
      extras.putString("byPuid", userPuid);
      extras.putInt("category", 12);
      extras.putString("sid", liveParams.getStreamName());
      // The count comes from the label text without its last character, in the form getRewardCount
      // writes. Example: "12人" gives 12.
      extras.putInt("redPaperCount",Integer.valueOf(rewardCountView.getText().subSequence(0, rewardCountView.getText().length() - 1).toString()));
      intent.putExtras(extras);
      getContext().startActivity(intent);
   }

   /**
    * Needs a logged-in user. Without a live id, it looks up liveId for this stream and vdoid off
    * the main thread, then opens the page on the main thread. Example: 345 gives "live345". A
    * failed lookup is only logged.
    */
   private void openReward() {

      if(!LoginManager.getInstance(context).isLoggedIn()) {
         return;
      }

      if(StringUtils2.isBlank(liveParams.getLiveId())) {
         redPaperExecutor.execute(new Runnable() {
            @Override
            public void run() {
               if(redPaperExecutor.isShutdown()) {
                  return;
               }

               String url = ApiUrls.getLiveInfoUrl(liveParams.getStreamName(), liveParams.getVdoid());
               int liveId;
               String result;
               try {
                  result = FileDownloader.getString(url);
                  JSONObject resultJson = new JSONObject(result);
                  liveId = resultJson.getInt("liveId");
                  final int requestedLiveId = liveId;
                  mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        openRewardPage("live" + requestedLiveId);
                     }
                  });
               } catch (Exception e) {
                  Log.e("live_tag", Log.getStackTraceString(e));
               }
            }
         });

      } else {
         openRewardPage("live" + liveParams.getLiveId());
      }
   }

   /**
    * Opens the reward web page with POST data built from the live. Any exception is printed and no
    * page opens.
    */
   private void openRewardPage(String sourceId) {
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
         // Example result: "category=12&puid=123&sid=live345&res=" followed by the RedPaperParam
         // JSON, inserted as is.
         params.setPostData(String.format("category=%d&puid=%s&sid=%s&res=%s", Integer.valueOf(12), getPuidText(liveParams), sourceId,
               JsonParser.getInstance().toJson(redPaperParam)));
         intent.putExtra("webViewerParams",params);
         context.startActivity(intent);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Grows the button to 110% about its centre for 300 ms and posts PraiseEvent. The displayed
    * count is changed only by updatePraiseCount.
    */
   private void praise() {

      ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(300);
      praiseButton.startAnimation(animation);
      EventBus.getDefault().post(new PraiseEvent());
   }

   public void onNoteButtonClick() {

      closeReplay();
   }

   /**
    * Fetches the red paper list for this stream on rewardExecutor and shows its total as "N人".
    * Only a result with status 1 updates the label, and the update is skipped once the activity is
    * finishing.
    */
   private void getRewardCount() {

      if(rewardRequesting) {
         return;
      }

      rewardRequesting = true;
      rewardExecutor.execute(new Runnable() {
         @Override
         public void run() {
            if(rewardExecutor.isShutdown()) {
               return;
            }

            String url = ApiUrls.getRedPaperListUrl(userId, 12, liveParams.getStreamName(), 1, 3);
            String rawData;
            try {
               rawData = FileDownloader.getString(url);
               if(StringUtils2.isEmpty(rawData)) {
                  return;
               }
               Result result = new Result();
               result.setRawData(rawData);
               DataParser.parseList(context, result, RedPaper.class);

               if(result.getStatus() == 1) {
                  final ListData listData = (ListData) result.getData();
                  if(mainHandler != null && getContext() != null) {
                     mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           if(ActivityUtils.isFinishing(getContext())) {
                              return;
                           }

                           rewardCountView.setText(listData.getAllCount() + "人");
                           rewardRequesting = false;
                        }
                     });
                  }
               }
            } catch (Exception e) {
               Log.e("live_tag", Log.getStackTraceString(e));
            }
         }
      });
   }

   /**
    * Hides the controls and the side entries, and shows the chat bar. controlsVisible is left
    * unchanged.
    */
   private void enterEditMode() {

      topBar.setVisibility(GONE);
      bottomBar.setVisibility(GONE);
      rewardCountView.setVisibility(GONE);
      praiseCountView.setVisibility(GONE);
      editView.setVisibility(GONE);
      quickRemarkTextView.setVisibility(GONE);
      quickRemarkView.setVisibility(GONE);
      chatBar.setVisibility(VISIBLE);
      chatBar.setFocusable(true);
   }

   private void writeNote() {

      shareNote(false);
   }

   private void takeScreenShot() {

      shareNote(true);
   }

   /**
    * Creates a note for this live whose source id is the stream name and vdoid joined by "_", e.g.
    * "abc_17". A live info attachment built from liveParams as JSON is attached.
    */
   private void shareNote(boolean hasAttachment) {

      String sourceId = liveParams.getStreamName() + "_" + liveParams.getVdoid();

      ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
      String s1= JSON.toJSONString(liveParams);
      Attachment att = ForwardHelper.createLiveInfoAttachment(s1, liveParams.getLiveTitle());
      attachmentList.add(att);

      ArrayList<ForwardPictureInfo> pictures = new ArrayList<>();
      if (hasAttachment) {
         ForwardPictureInfo picture = new ForwardPictureInfo();
         // With a screenshot, the current frame is saved under a cache path made unique by elapsed
         // realtime, and that file is added as a picture.
         Bitmap screenShot = LivePlayerManager2.getInstance().getPlayer().getScreenShot();
         String localPath = ImageCache.getCachePath("live_screenshot_" + SystemClock.elapsedRealtime());
         ActivityUtils.saveBitmap(screenShot, localPath);
         picture.setLocalPath(localPath);
         pictures.add(picture);
      }

      noteManager.createNote(2, sourceId, attachmentList,
            false,
            false, true, false, true, pictures);
   }

   /**
    * Swaps the remark entry and note buttons for the remark panel; quickRemarkView's listener
    * swaps them back after sending.
    */
   private void showQuickRemark() {

      quickRemarkTextView.setVisibility(GONE);
      screenShotButton.setVisibility(GONE);
      writeNoteButton.setVisibility(GONE);
      quickRemarkView.setVisibility(VISIBLE);
   }

   /**
    * The return value does not decide delivery: onTouch passes every event to the detector and
    * returns true itself.
    */
   @Override
   public boolean onDown(MotionEvent motionEvent) {

      return false;
   }

   @Override
   public void onShowPress(MotionEvent motionEvent) {

   }

   @Override
   public boolean onSingleTapUp(MotionEvent motionEvent) {

      onSingleTapAction();
      return false;
   }

   /**
    * Maps horizontal drag to a seek, 1 second per 10 px, measured from the position at the start
    * of the gesture. It seeks on every scroll event and shows "current/total" above the video.
    */
   @Override
   public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {

      scrollTimeView.setVisibility(VISIBLE);

      // The down event's X coordinate is the same for every onScroll call within one gesture. A
      // different X therefore means a new gesture, and the accumulated distance restarts at zero
      // from the position at the start of the gesture.
      if (lastScrollX != motionEvent.getX()) {
         scrollDistance = 0;
         scrollStartPos = LivePlayerManager2.getInstance().getPlayer() != null ? LivePlayerManager2.getInstance().getPlayer().getCurrentPosition() : 0;
      }
      lastScrollX = motionEvent.getX();

      // GestureDetector gives distanceX as previous X minus current X, so subtracting it makes a
      // rightward drag positive.
      scrollDistance -= v;

      // The distance is truncated to whole 10 px steps. Example: +35 px gives +3000 ms and -25 px
      // gives -2000 ms.
      int deltaPos = ((int) (scrollDistance / 10)) * 1000;

      long currentPos = scrollStartPos + deltaPos;

      // The target is kept within 0 to the duration. With no player the duration is 0, so the
      // target is always 0.
      if (currentPos < 0) {
         currentPos = 0;
      }

      long duration = 0;

      if (LivePlayerManager2.getInstance().getPlayer() != null) {
         duration = LivePlayerManager2.getInstance().getPlayer().getDuration();
      }

      if (currentPos > duration) {
         currentPos = duration;
      }

      if (LivePlayerManager2.getInstance().getPlayer() != null) {
         LivePlayerManager2.getInstance().getPlayer().seekTo(currentPos);
      }
      setVideoProgress((int) currentPos);
      danmakuLayout.syncTime(currentPos);
      String currentTime = TimeFormatter.format(currentPos);
      String totalTime = TimeFormatter.format(duration);
      String timeFormat = currentTime + "/" + totalTime;
      scrollTimeView.setText(timeFormat);
      return false;
   }

   @Override
   public void onLongPress(MotionEvent motionEvent) {

   }

   @Override
   public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {

      return false;
   }

   /**
    * ACTION_UP hides the time label. Returning true keeps the rest of the gesture coming to this
    * listener.
    */
   @Override
   public boolean onTouch(View view, MotionEvent motionEvent) {
      if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
         scrollTimeView.setVisibility(GONE);
      }
      gestureDetector.onTouchEvent(motionEvent);

      return true;
   }

   /**
    * Reads the replay's start time on singleThreadExecutor, then sets the source on the main
    * thread. Since the source is set only after the request returns, replayStartTime is already
    * stored when onPrepared reads it.
    */
   private void loadReplayData() {

      singleThreadExecutor.execute(new Runnable() {
         @Override
         public void run() {
            if(singleThreadExecutor.isShutdown()) {
               return;
            }

            String url = ApiUrls.getReplayInfoUrl(liveParams.getStreamName());
            try {
               FileDownloader.request(url, true, 3000, new FileDownloader.ResponseHandler() {
                  @Override
                  public String handleResponse(int status, HttpEntity entity) {
                     if(singleThreadExecutor.isShutdown()) {
                        return null;
                     }

                     // Only status 1 is read; any other status leaves replayStartTime unchanged.
                     if (status != 1) {
                        return null;
                     }

                     if (null == entity) {
                        return null;
                     }
                     InputStream in = null;
                     try {
                        in = entity.getContent();
                        if (in == null) {
                           return null;
                        }
                        ByteArrayOutputStream streamout = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                           streamout.write(buffer, 0, len);
                        }
                        final String content = streamout.toString();
                        JSONObject json = new JSONObject(content);
                        // videoStartTime is in seconds and stored as milliseconds, e.g. 90 gives
                        // 90000. A value that is not an Integer throws and is printed.
                        replayStartTime.set(((Integer) json.get("videoStartTime")) * 1000L);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     return null;
                  }
               });
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               // The source is set whether or not the request succeeded, so playback starts from 0
               // when no start time was stored. Nothing is posted after shutdown.
               if (!singleThreadExecutor.isShutdown()) {
                  mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        loadReplayUrl();
                     }
                  });
               }
            }
         }
      });
   }

   public void onNormalStyleRequest() {

      applyNormalLayout();
   }

   /**
    * Called by the host, for example after the screen mode requested for a landscape video in
    * enterLargeStyle. Applies the large layout and reports the measured size.
    */
   public void onLargeStyleRequest() {

      applyLargeLayout();
      if (pullListener != null) {
         pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
      }
   }

   @Override
   public String getDanMuTime() {

      // Returns "" when there is no player.
      return LivePlayerManager2.getInstance().getPlayer() == null ? "" :TimeFormatter.formatDanMuTime(LivePlayerManager2.getInstance().getPlayer().getCurrentPosition());
   }

   /**
    * The host listener for screen mode, window style, minimize and restart requests. Every call
    * site checks it for null.
    */
   public void setOnPullListener(PullListener listener) {

      this.pullListener = listener;
   }

   /**
    * Receives the shared player's events and maps them to this view's state and UI.
    */
   private class PlayerEventListener implements PlayerCallback {

      @Override
      public void onCompletion() {

         //视频是否播放结束，有两种情况，一种是直播自己结束，一种是回看播完了
         //如果是直播，但是检测到结束，进行重试
         //如果是回看，则暂停，并且设置为已经播放到结尾
         if(!LivePlayerManager2.getInstance().isReplay()) {
            // Stopping clears the active flag, so it is set again here; otherwise scheduleLoading
            // would return without queueing a retry.
            stopPlayback();
            LivePlayerManager2.getInstance().setActive(true);
            scheduleLoading();
         } else {
            // The guard keeps a repeated completion from pausing and moving the bar again after
            // the end was already handled.
            if (!reachedEnd) {
               reachedEnd = true;
               LivePlayerManager2.getInstance().setUserPaused(true);
               setVideoProgress((int)LivePlayerManager2.getInstance().getPlayer().getDuration());
               pausePlayback();
            }
         }
      }

      @Override
      public void onError() {

         // Errors are handled by queueing the same 3-second retry.
         scheduleLoading();
      }

      @Override
      public void onBufferingStart() {

         showLoading();
      }

      @Override
      public void onBufferingEnd() {

         hideLoading();
      }

      @Override
      public void onReload() {


         if (LivePlayerManager2.getInstance().getPlayer() != null) {
            showLoading();
            // Reloads the current source with accurate reload mode while the spinner shows.
            LivePlayerManager2.getInstance().getPlayer().reload(LivePlayerManager2.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
         }
      }

      @Override
      public void onReloadEnd() {

         hideLoading();
      }

      /**
       * Marks the player prepared, stores the video size and reapplies the current style when the
       * size is known. It then starts playback and seeks to the stored start time if it lies
       * inside the video.
       */
      @Override
      public void onPrepared() {

         LivePlayerManager2.getInstance().setPrepared(true);

         hideLoading();
         LivePlayerManager2.getInstance().setVideoWidth(LivePlayerManager2.getInstance().getPlayer().getVideoWidth());
         LivePlayerManager2.getInstance().setVideoHeight(LivePlayerManager2.getInstance().getPlayer().getVideoHeight());

         if (LivePlayerManager2.getInstance().getVideoWidth() > 0 && LivePlayerManager2.getInstance().getVideoHeight() > 0) {
            setWindowStyle(windowStyle);
         }
         Log.d("live_tag", "Video Width : " + LivePlayerManager2.getInstance().getVideoWidth() + " Height : " + LivePlayerManager2.getInstance().getVideoHeight());


         LivePlayerManager2.getInstance().getPlayer().setVideoScalingMode(2);

         LivePlayerManager2.getInstance().getPlayer().start();

         long duration = LivePlayerManager2.getInstance().getPlayer().getDuration();

         // resume from the stored replay start time when it lies within the video
         if (replayStartTime.get() > 0 && replayStartTime.get() < duration) {
            // Example: a start time of 90000 in a 120000 video seeks to 90000. With a 60000 video,
            // or a start time of 0, playback starts at 0.
            setVideoProgress((int) replayStartTime.get());
            LivePlayerManager2.getInstance().getPlayer().seekTo(replayStartTime.get());
         } else {
            setVideoProgress(0);
         }

         hideStatus();
      }

      /**
       * Acts only when the new size is positive and differs from the stored one, so repeated
       * reports of the same size do nothing.
       */
      @Override
      public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

         if (width > 0 && height > 0 &&
               (width != LivePlayerManager2.getInstance().getVideoWidth() || height != LivePlayerManager2.getInstance().getVideoHeight())) {

            // The stored size is read back from the player rather than taken from the callback
            // arguments.
            LivePlayerManager2.getInstance().setVideoWidth(mp.getVideoWidth());
            LivePlayerManager2.getInstance().setVideoHeight(mp.getVideoHeight());

            if (LivePlayerManager2.getInstance().getVideoWidth() > 0 && LivePlayerManager2.getInstance().getVideoHeight() > 0) {
               //当处于全屏播放时
               if (WindowStyle.LARGE.equals(windowStyle)) {
                  if (LivePlayerManager2.getInstance().getVideoWidth() > LivePlayerManager2.getInstance().getVideoHeight()) {
                     if (pullListener != null) {
                        pullListener.onScreenModeRequest(false, false, true, false);
                     }
                  } else {
                     EventBus.getDefault().post(new FullScreenEvent());
                     mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                           applyLargeLayout();
                           if (pullListener != null) {
                              pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                           }
                        }
                     }, 200);
                  }
               } else {
                  applyNormalLayout();
               }
            }

            if (LivePlayerManager2.getInstance().getPlayer() != null) {
               LivePlayerManager2.getInstance().getPlayer().setVideoScalingMode(2);
            }
         }
      }
   }

}
