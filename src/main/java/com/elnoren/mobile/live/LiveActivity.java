/*
 * Runs one live session. The intent extras decide whether LiveController starts a given stream or
 * loads one, and the controller's callbacks close the screen, hand playback to LiveService as a
 * float window, or place the chat area. The chat area holds either a web page or a ChatFragment,
 * chosen by the chat room id. OrientationWatcher picks the screen orientation from the sensor
 * angle, the four request/done flags the controller pushes in through onOrientationFlagsChanged,
 * and lock flags of its own that make each range request an orientation only once.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils2;

/**
 * 直播页面，包含直播控制区域和聊天区域
 *
 */
public class LiveActivity extends AppBaseActivity {

	public static final String EXTRA_LIVE_PARAMS = "liveParams";
	public static final String EXTRA_FROM_FLOAT_VIEW = "isStartFromFloatView";
	public static final String EXTRA_SUB_TITLE = "subTitle";
	public static final String EXTRA_SHOW_INVITE = "showInvite";
	public static final String EXTRA_SOURCE = "source";
	public static final String EXTRA_SOURCE_KEY = "sourceKey";
	public static final String EXTRA_TYPE = "type";

	/**
	 * Together with -1 and Integer.MIN_VALUE, this id makes showChatFragment load the web chat
	 * instead of ChatFragment.
	 */
	private static final int NO_CHAT_ROOM = -2;

	private Context activityContext;
	private LiveController liveController;
	private WebAppViewerFragment webFragment;
	private ChatFragment chatFragment;
	private FrameLayout chatContainer;

	private boolean startedFromFloatView;
	private LiveParams liveParams;
	private String subTitle;
	private String showInvite;
	private String source;
	private String sourceKey;

	private OrientationWatcher orientationWatcher;

	/**
	 * 用户请求过竖屏
	 */
	private boolean portraitRequested;

	/**
	 * 竖屏时用户是否转过屏
	 */
	private boolean portraitDone;

	/**
	 * 用户请求过横屏
	 */
	private boolean landscapeRequested;

	/**
	 * 横屏时用户是否转过屏
	 */
	private boolean landscapeDone;

	/**
	 * 锁定竖屏
	 */
	private boolean portraitLocked;

	/**
	 * 锁定横屏
	 */
	private boolean landscapeLocked;
	/**
	 * Lock flag for reverse landscape. It is set only in the watcher's 45–135 branch, so the value
	 * onConfigurationChanged passes to the streamer's setLandScape is true only in reverse
	 * landscape.
	 */
	private boolean landscapeWhenLocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live);
		// Order matters: readExtras sets activityContext, which the watcher and the callbacks use,
		// and setupController finds liveController and chatContainer, which startLive and the
		// watcher need.
		readExtras();
		setupController();
		startOrientationWatcher();
		startLive();
	}

	private void readExtras() {
		activityContext = this;
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line throws. A missing params entry is allowed and makes startLive load a live
		// instead.
		liveParams = extras.getParcelable(EXTRA_LIVE_PARAMS);
		subTitle = extras.getString(EXTRA_SUB_TITLE);
		startedFromFloatView = extras.getBoolean(EXTRA_FROM_FLOAT_VIEW);
		showInvite = extras.getString(EXTRA_SHOW_INVITE);
		source = extras.getString(EXTRA_SOURCE);
		sourceKey = extras.getString(EXTRA_SOURCE_KEY);
	}

	private void setupController() {
		liveController = (LiveController) findViewById(R.id.live_controller);
		chatContainer = (FrameLayout) findViewById(R.id.chat_container);

		liveController.setOnLiveCallback(new OnLiveCallback() {
			@Override
			public void onLiveClosed(LiveParams liveParams) {
				finish();
			}

			@Override
			public void onLiveExit(LiveParams liveParams) {
				finish();
			}

			@Override
			public void onWindowStyleSet(LiveParams liveParams, WindowStyle style, int animation, int marginTop) {
				// showChatFragment adds a fragment at most once, so calling it on every style
				// event is harmless. Only NORMAL moves the chat area down by marginTop; other
				// styles keep the last margin.
				showChatFragment(liveParams);
				if (WindowStyle.NORMAL == style) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
					params.topMargin = marginTop;
					chatContainer.setLayoutParams(params);
				}
			}

			@Override
			public void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int animation, int marginTop) {
				showChatFragment(liveParams);
				if (WindowStyle.NORMAL == style) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
					params.topMargin = marginTop;
					chatContainer.setLayoutParams(params);
				}
			}

			@Override
			public void onRequestFloatWindow(final LiveParams liveParams, String subTitle) {
				// When float windows are allowed, playback moves to LiveService with the same
				// params and this activity finishes. Otherwise a tip dialog shows until the user
				// picks its negative button; after that, requests go straight to the streamer or
				// the player.
				if (DanmakuSettings.canShowFloatWindow(activityContext)) {
					Intent intent = new Intent(activityContext, LiveService.class);
					intent.putExtra("flag", "live");
					intent.putExtra(EXTRA_LIVE_PARAMS, liveParams);
					intent.putExtra(EXTRA_SUB_TITLE, subTitle);
					startService(intent);
					finish();
				} else {
					if (FloatViewPrefs.shouldShowTip(activityContext)) {
						ConfirmDialog confirmDialog = new ConfirmDialog(activityContext);
						confirmDialog.setTitleText("开启悬浮窗播放");
						confirmDialog.setMessage(R.string.live_float_view_tip);
						confirmDialog.setCancelable(true);
						confirmDialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								FloatViewPrefs.setShowTip(activityContext, false);
							}
						});
						confirmDialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The tip preference is left unchanged here, so the dialog appears
								// again on the next refused request.
								DanmakuSettings.openFloatWindowSettings(activityContext);
							}
						});
						confirmDialog.show();
					} else {
						if (isOwnLive(activityContext, liveParams)) {
							if (liveController.getLiveStreamer() != null) {
								liveController.getLiveStreamer().onFloatWindowDenied();
							}
						} else {
							if (liveController.getLivePlayer() != null) {
								liveController.getLivePlayer().onFloatWindowDenied();
							}
						}
					}
				}
			}

			@Override
			public void onOrientationFlagsChanged(boolean portraitRequested, boolean portraitDone, boolean landscapeRequested, boolean landscapeDone) {
				// OrientationWatcher reads these fields on each sensor event, so it acts on the
				// controller's latest requests.
				LiveActivity.this.portraitRequested = portraitRequested;
				LiveActivity.this.portraitDone = portraitDone;
				LiveActivity.this.landscapeRequested = landscapeRequested;
				LiveActivity.this.landscapeDone = landscapeDone;
			}

			@Override
			public void onLiveParamsChanged(LiveParams livParams) {

			}
		});
	}

	private void showChatFragment(final LiveParams params) {
		try {
			// Only the first call adds a fragment. An exception thrown before either field is
			// assigned leaves both null, so the next style callback tries again; catching it keeps
			// the failure inside this method instead of the controller callback.
			if (webFragment != null || chatFragment != null) return;

			int chatRoomId = params.getChatRoomId();
			// 没有聊天室时加载网页
			if (chatRoomId == NO_CHAT_ROOM || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
				WebViewerParams webViewerParams = new WebViewerParams();
				webViewerParams.setUseClientTool(0);
				webViewerParams.setUrl(ApiUrls.getLiveChatUrl(params.getStreamName(), LoginManager.getInstance(this).getCurrentUser().getPuid(), params.getVdoid()));
				webViewerParams.setTitle("直播");
				webFragment = WebAppViewerFragment.newInstance(webViewerParams);
				webFragment.setClientToolEnabled(false);
				getSupportFragmentManager().beginTransaction().add(R.id.chat_container, webFragment).commit();
			} else {
				chatFragment = new ChatFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable(EXTRA_LIVE_PARAMS, params);
				bundle.putInt(EXTRA_TYPE, isOwnLive(activityContext, params) ? 1 : 2);
				chatFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
				// commit only schedules the transaction, so the provider set right after is
				// already in place when the fragment's lifecycle runs.
				chatFragment.setChatTimeProvider(new ChatFragment.ChatTimeProvider() {
					@Override
					public String getDanmakuTime() {
						// The streamer answers while the controller reports these params as
						// streaming; otherwise the player answers.
						if (liveController.isStreaming(params)) {
							return liveController.getLiveStreamer().getDanmakuTimeBySecond();
						} else {
							return liveController.getLivePlayer().getDanmakuTimeBySecond();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startOrientationWatcher() {
		orientationWatcher = new OrientationWatcher(activityContext);
		orientationWatcher.enable();
	}

	public void startLive() {
		if (liveParams != null) {
			try {
				liveController.startLive(liveParams, subTitle, startedFromFloatView);
			} catch (LiveException e) {
				Log.e("live_tag", Log.getStackTraceString(e));
			}
		} else {
			liveController.loadLive(showInvite, source, sourceKey);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// LiveException is logged and swallowed here and in the other lifecycle methods, so
			// the super calls always run.
			liveController.resume();
		} catch (LiveException e) {
			Log.e("live_tag", Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			liveController.pause();
		} catch (LiveException e) {
			Log.e("live_tag", Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onDestroy() {
		try {
			liveController.destroy();
		} catch (LiveException e) {
			Log.e("live_tag", Log.getStackTraceString(e));
		}
		// Disabling stops the sensor callbacks, which would otherwise keep calling
		// setRequestedOrientation and touching chatContainer after destroy.
		orientationWatcher.disable();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			// True means the controller consumed back; false or a LiveException falls through to
			// super.onBackPressed().
			if (liveController.handleBackPressed()) {
				return;
			}
		} catch (LiveException e) {
			Log.e("live_tag", Log.getStackTraceString(e));
		}
		super.onBackPressed();
	}

	private boolean isOwnLive(Context context, LiveParams params) {
		String puid = LoginManager.getInstance(context).getCurrentUser().getPuid();
		// Null params count as not own. Concatenating with an empty string turns getPuid() into
		// its string form, so it can be compared with the current user's puid.
		return params != null && StringUtils2.isEqual(params.getPuid() + "", puid);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait notifies streamer and player alike. Any other orientation gives the streamer
		// landscapeWhenLocked, which is true only in reverse landscape, and calls onLandscape on
		// the player.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (liveController.getLiveStreamer() != null) {
				liveController.getLiveStreamer().onPortrait();
			}
			if (liveController.getLivePlayer() != null) {
				liveController.getLivePlayer().onPortrait();
			}
		} else {
			if (liveController.getLiveStreamer() != null) {
				liveController.getLiveStreamer().setLandScape(landscapeWhenLocked);
			}
			if (liveController.getLivePlayer() != null) {
				liveController.getLivePlayer().onLandscape();
			}
		}
	}

	/**
	 * Maps sensor degrees to three ranges: portrait is 0–44 or above 315, landscape is 226–314 and
	 * reverse landscape is 46–134. Exactly 45 or 315, 135 to 225, and ORIENTATION_UNKNOWN (-1,
	 * device flat) match no range and change nothing.
	 */
	private class OrientationWatcher extends OrientationEventListener {

		OrientationWatcher(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// 竖屏
			if ((orientation >= 0 && orientation < 45) || (orientation > 315)) {
				portraitRequested = false;
				portraitDone = false;
				landscapeLocked = false;
				landscapeWhenLocked = false;

				// For example, the controller reports landscapeRequested while the phone is
				// upright at 10 degrees: this branch hides chat, forces landscape and sets
				// landscapeDone. Later upright readings then return early until a landscape-range
				// reading clears landscapeDone.
				if (landscapeRequested) {
					chatContainer.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					landscapeRequested = false;
					landscapeDone = true;
					portraitLocked = false;
				} else {
					if (landscapeDone) {
						return;
					}

					if (!portraitLocked) {
						portraitLocked = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						chatContainer.setVisibility(View.VISIBLE);
					}
				}
			}
			// 横屏
			else if (orientation > 225 && orientation < 315) {
				landscapeRequested = false;
				landscapeDone = false;
				portraitLocked = false;
				landscapeWhenLocked = false;

				// This mirrors the portrait case: a pending portrait request wins over the
				// physical landscape angle, and portraitDone stops later landscape readings from
				// undoing it.
				if (portraitRequested) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					chatContainer.setVisibility(View.VISIBLE);
					portraitRequested = false;
					portraitDone = true;
					landscapeLocked = false;
				} else {
					if (portraitDone) {
						return;
					}

					if (!landscapeLocked) {
						landscapeLocked = true;
						chatContainer.setVisibility(View.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
			// 反向横屏
			else if (orientation > 45 && orientation < 135) {
				landscapeRequested = false;
				landscapeDone = false;
				portraitLocked = false;
				// Reverse landscape keeps its own lock, landscapeWhenLocked, and clears
				// landscapeLocked, so a later turn into 226–314 requests normal landscape again.
				landscapeLocked = false;

				if (portraitRequested) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					chatContainer.setVisibility(View.VISIBLE);
					portraitRequested = false;
					portraitDone = true;
					landscapeWhenLocked = false;
				} else {
					if (portraitDone) {
						return;
					}

					if (!landscapeWhenLocked) {
						landscapeWhenLocked = true;
						chatContainer.setVisibility(View.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
			}
		}
	}
}
