/*
 * Overlay of replay controls laid over a player, with a top bar for back, course name, share,
 * video visibility and doc switch, and a bottom bar for play, zoom, danmaku, seek bar, times and
 * speed. Clicks pass through onClick to private handlers that flip local flags, swap icons and
 * forward the new state to a ReplayOperationListener, which may be null. Touches on focusView feed
 * a GestureDetector: a tap toggles the bars, and a horizontal drag is turned into a seek offset.
 * Showing the bars starts a 5-second auto-hide posted on this view, and times and seek bar values
 * are all in milliseconds.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ScreenUtil;

/**
 * 回放控制器
 * 
 */

public class ReplayOperationView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout topBar;
	private TextView back;
	private TextView courseName;
	private TextView share;
	//更换视频可见
	private TextView switchVideoVisible;
	private TextView switchVideoDoc;
	
	private RelativeLayout bottomBar;
	private TextView play;
	private TextView zoom;
	private TextView switchDanmaku;
	private SeekBar videoProgress;
	private TextView currentTime;
	private TextView endTime;
	//播放速度
	private TextView videoSpeed;
	private LinearLayout selectSpeedLayout;
	private TextView videoSpeed1;
	private TextView videoSpeed2;
	private TextView videoSpeed3;
	
	private FrameLayout focusView;

	/**
	 * Starts true, so init shows the bars and starts the auto-hide countdown.
	 */
	private boolean controlsVisible = true;
	private ReplayOperationListener operationListener;
	private GestureDetector gestureDetector;

	
	public ReplayOperationView(Context context) {
		super(context);
		init();
	}

	public ReplayOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReplayOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * findViews must run first because setListeners and setControlsVisible use the fields it
	 * assigns. The listener is still null here, so the first visibility change reaches no one.
	 */
	private void init() {
		findViews();
		setListeners();
		setControlsVisible(controlsVisible);
	}
	private void findViews() {
		// Inflating with this view as root attaches the layout's children to it, which is why the
		// findViewById calls below work on this view.
		LayoutInflater.from(getContext()).inflate(R.layout.view_cc_operation_replay, this);
		setBackgroundColor(getResources().getColor(R.color.transparent));
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		back = (TextView) findViewById(R.id.back);
		courseName = (TextView) findViewById(R.id.course_name);
		share = (TextView) findViewById(R.id.share);
		switchVideoVisible = (TextView) findViewById(R.id.switch_video_visible);
		switchVideoDoc = (TextView) findViewById(R.id.switch_video_doc);
		
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		play = (TextView) findViewById(R.id.play);
		zoom = (TextView) findViewById(R.id.zoom);
		switchDanmaku = (TextView) findViewById(R.id.switch_danmaku);
		videoProgress = (SeekBar) findViewById(R.id.video_progress);
		currentTime = (TextView) findViewById(R.id.current_time);
		endTime = (TextView) findViewById(R.id.end_time);
		videoSpeed = (TextView) findViewById(R.id.video_speed);
		selectSpeedLayout = (LinearLayout) findViewById(R.id.select_speed_layout);
		videoSpeed1 = (TextView) findViewById(R.id.video_speed_1);
		videoSpeed2 = (TextView) findViewById(R.id.video_speed_2);
		videoSpeed3 = (TextView) findViewById(R.id.video_speed_3);
		
		// The speed panel starts hidden, in step with speedPanelVisible being false.
		selectSpeedLayout.setVisibility(GONE);
		focusView = (FrameLayout) findViewById(R.id.focus_view);
		scrollTime = (TextView) findViewById(R.id.scroll_time);
		scrollTime.setVisibility(GONE);
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap flips the bars and also restarts or cancels the auto-hide through
				// setControlsVisible.
				controlsVisible = !controlsVisible;
				setControlsVisible(controlsVisible);
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so subtracting it makes
				// scrollOffset grow for a rightward drag. lastTouchX stores the down point's x, so
				// the offset resets only when a gesture starts at a different x.
				scrollTime.setVisibility(VISIBLE);
				if (lastTouchX != e1.getX()) {
					scrollOffset = 0;
				}
				lastTouchX = e1.getX();
				scrollOffset -= distanceX;
				// Ten pixels equal one second, truncated toward zero: an offset of 57 px gives 5
				// and then 5000 ms, and -23 px gives -2 and then -2000 ms.
				long seekTime = ((int)(scrollOffset / 10)) * 1000L;
				// xTrack is the total horizontal travel since the finger went down, not the change
				// since the last event.
				float xTrack = e2.getX() - e1.getX();
				if (operationListener != null) {
					operationListener.onScrolled(xTrack, distanceX, seekTime);
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes the detector consume ACTION_DOWN, so focusView
				// keeps receiving the move and up events that scrolling and taps need.
				return true;
			}
		});
	}
	
	/**
	 * The caller supplies the text shown in the scroll label while dragging, for example after it
	 * handles onScrolled.
	 */
	public void setScrollTime(String time){
		scrollTime.setText(time);
	}

	private void setListeners() {
		focusView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP hides the scroll label, and the event is still passed to the
				// detector afterwards.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollTime.setVisibility(GONE);
				}
				return gestureDetector.onTouchEvent(event);
			}
		});
		videoProgress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (operationListener != null) {
							operationListener.onSeekTo(lastProgress);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Updated on every change, including calls to setProgress from setCurrentTime,
					// so onStopTrackingTouch reports the last position in the same millisecond
					// scale.
					int lastProgress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						lastProgress = progress;
					}
				});

		back.setOnClickListener(this);
		share.setOnClickListener(this);
		switchVideoVisible.setOnClickListener(this);
		switchVideoDoc.setOnClickListener(this);
		play.setOnClickListener(this);
		zoom.setOnClickListener(this);
		switchDanmaku.setOnClickListener(this);
		videoSpeed.setOnClickListener(this);
		videoSpeed1.setOnClickListener(this);
		videoSpeed2.setOnClickListener(this);
		videoSpeed3.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Dispatches by view id, and the three speed entries map to 1.0, 1.3 and 1.5.
		switch (v.getId()) {
		case R.id.back:
			onBackClick();
			break;
		case R.id.play:
			onPlayClick();
			break;
		case R.id.share:
			onShareClick();
			break;
		case R.id.switch_danmaku:
			onDanmakuClick();
			break;
		case R.id.switch_video_doc: //切换文档或视频
			onSwitchDocClick();
			break;
		case R.id.switch_video_visible: //显示和隐藏视频
			onSwitchVisibleClick();
			break;
		case R.id.video_speed:	//调整回放速度的时候
			onSpeedClick();
			break;
		case R.id.video_speed_1:
			selectSpeed(1.0f);
			break;
		case R.id.video_speed_2:
			selectSpeed(1.3f);
			break;
		case R.id.video_speed_3:
			selectSpeed(1.5f);
			break;
		case R.id.zoom:
			onZoomClick();
			break;
		default:
			break;
		}
	}
	/**
	 * Back does nothing locally and only reports onInputTouched.
	 */
	private void onBackClick() {
		if (operationListener != null) {
			operationListener.onInputTouched();
		}
	}
	//切换文档
	private void onSwitchDocClick() {
		if(operationListener != null) {
			operationListener.onSwitchDocClicked();
		}
	}
	//控制画面是否可见
	private void onSwitchVisibleClick() {
		// Flips the flag, updates the icon, then notifies. setVideoVisible below sets the flag and
		// icon without notifying.
		videoVisible = !videoVisible;
		updateVideoVisibleIcon();
		if(operationListener != null) {
			operationListener.onVideoVisibilityChanged(videoVisible);
		}
	}
	
	//画面是否可见
	private boolean videoVisible = true;
	/**更新图标
	 * @param videoVisible
	 */
	public void setVideoVisible(boolean videoVisible) {
		this.videoVisible = videoVisible;
		updateVideoVisibleIcon();
	}
	//显示，隐藏，视频icon，更新
	private void updateVideoVisibleIcon() {
		if(videoVisible) {
			Drawable drawable = getResources().getDrawable(R.drawable.cc_show_video);
	        // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set to
	        // its minimum size or it will not be sized.
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        switchVideoVisible.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.cc_hide_video);
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        switchVideoVisible.setCompoundDrawables(drawable, null, null, null);
		}
	}

	//分享
	private void onShareClick() {
		if(operationListener != null) {
			operationListener.onShareClicked();
		}
	}

	//播放状态，选择true，默认是播放，然后暂停的时候需要取反操作
	private boolean playing = true;
    /**更新图标
     * @param playing
     */
    public void setPlaying(boolean playing) {
    	// Syncs the flag and icon from outside without calling onPlayingChanged, unlike
    	// onPlayClick.
    	this.playing = playing;
    	if(playing) {
    		Drawable drawable = getResources().getDrawable(R.drawable.cc_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            play.setCompoundDrawables(drawable, null, null, null);
    	} else {
    		Drawable drawable = getResources().getDrawable(R.drawable.cc_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            play.setCompoundDrawables(drawable, null, null, null);
    	}
    }
	
	//点击播放按钮
	private void onPlayClick() {
		// Flips the same flag used by setPlaying, applies the matching icon, then reports the new
		// state.
		playing = !playing;
	    if(playing) {
	        Drawable drawable = getResources().getDrawable(R.drawable.cc_play);
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        play.setCompoundDrawables(drawable, null, null, null);
		} else {
		    Drawable drawable = getResources().getDrawable(R.drawable.cc_pause);
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		    play.setCompoundDrawables(drawable, null, null, null);
		}
        if(operationListener != null) {
            operationListener.onPlayingChanged(playing);
		}
	}

	//点击了zoom按钮
	private void onZoomClick() {
		if(operationListener != null) {
			operationListener.onZoomClicked();
		}
	}

	//是否打开弹幕
	private boolean danmakuEnabled = true;
	
	//点击弹幕按钮
	private void onDanmakuClick() {
		// The danmaku icon is set only here, so until the first click the button shows the icon
		// from the inflated layout.
		danmakuEnabled = !danmakuEnabled;
		if(danmakuEnabled) {
			Drawable drawable = getResources().getDrawable(R.drawable.cc_switch_danmaku_on);
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        switchDanmaku.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.cc_switch_danmaku_off);
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        switchDanmaku.setCompoundDrawables(drawable, null, null, null);
		}
		if(operationListener != null) {
			operationListener.onDanmakuToggled(danmakuEnabled);
		}
	}

	//速度提示展示,默认不展示
	private boolean speedPanelVisible = false;
	
	//控制速度区域
	private void onSpeedClick() {
		speedPanelVisible = !speedPanelVisible;
		// The panel is 44 by 90 dp and is rebuilt on every click, placed above the bottom bar and
		// 5 dp higher than it.
		RelativeLayout.LayoutParams params = new LayoutParams(ScreenUtil.dpToPx(getContext(), 44.0f), ScreenUtil.dpToPx(getContext(), 90.0f));
		params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
		// getLeft is relative to the speed button's direct parent, and the panel starts 10 dp to
		// the left of that edge.
		params.leftMargin = videoSpeed.getLeft() - ScreenUtil.dpToPx(getContext(), 10.0f);
		params.bottomMargin = ScreenUtil.dpToPx(getContext(), 5.0f);
		selectSpeedLayout.setLayoutParams(params);
		int padding = ScreenUtil.dpToPx(getContext(), 5.0f);
		selectSpeedLayout.setPadding(padding, padding, padding, padding);
		selectSpeedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The layout params are applied even when this click hides the panel.
		selectSpeedLayout.setVisibility(speedPanelVisible ? VISIBLE : GONE);
	}
	//选择了倍速
	private void selectSpeed(float speed) {
		//更新布局
		selectSpeedLayout.setVisibility(GONE);
		//更新button
		videoSpeed.setText("x" + speed);
		//更新player
		if(operationListener != null) {
			// The label is "x" followed by the float, so 1.0f shows "x1.0" and 1.3f shows "x1.3".
			operationListener.onSpeedChanged(speed);
		}
	}

	public void setCourseName(CharSequence name) {
		courseName.setText(name);
	}

	public SeekBar getVideoProgress() {
		return videoProgress;
	}
	
	public void setWindowStyle(CCWindowStyle windowStyle) {
		// INVISIBLE keeps a control's space in the layout while GONE removes it. NORMAL shows the
		// doc switch and zoom, and any other style shows danmaku instead.
		if(CCWindowStyle.NORMAL == windowStyle) {
			switchVideoDoc.setVisibility(VISIBLE);
			switchDanmaku.setVisibility(INVISIBLE);
			zoom.setVisibility(VISIBLE);
		} else {
			switchVideoDoc.setVisibility(GONE);
			switchDanmaku.setVisibility(VISIBLE);
			zoom.setVisibility(INVISIBLE);
		}
	}

	public RelativeLayout getBottomBar() {
		return bottomBar;
	}

	public void setCurrentTime(long currentTimeMillis) {
		// Rounds to the nearest whole second before formatting and setting progress: 61499 gives
		// 61000, shown as "01:01", while 61500 gives 62000, shown as "01:02".
		currentTimeMillis = Math.round(currentTimeMillis / 1000.0) * 1000;
		currentTime.setText(TimeFormatter.formatTime(currentTimeMillis));
		videoProgress.setProgress((int) currentTimeMillis);
	}

	public void setEndTime(long endTimeMillis) {
		// Uses the same rounding and millisecond scale as setCurrentTime, so the max and progress
		// stay comparable. SeekBar clamps progress to this max.
		endTimeMillis = Math.round(endTimeMillis / 1000.0) * 1000;
		endTime.setText(TimeFormatter.formatTime(endTimeMillis));
		videoProgress.setMax((int) endTimeMillis);
	}

	/**
	 * Carried between onScroll calls of a drag: the down point's x and the pixels accumulated
	 * since it.
	 */
	private float lastTouchX = 0;
	private float scrollOffset = 0;
	private TextView scrollTime;
	/**
	 * Hides the bars and notifies the listener. setControlsVisible also notifies, so the listener
	 * receives false twice when this runs.
	 */
	private Runnable hideControlsTask = new Runnable() {
		
		@Override
		public void run() {
			controlsVisible = false;
			setControlsVisible(controlsVisible);
			if (operationListener != null) {
				operationListener.onControlsVisibilityChanged(controlsVisible);
			}
		}
	};
	/**
	 * Hides the speed panel whatever the value. Removing the pending task before posting keeps at
	 * most one timer queued, so each show restarts the 5-second countdown and each hide cancels
	 * it.
	 */
	private void setControlsVisible(boolean ccControlsVisibility) {
		topBar.setVisibility(ccControlsVisibility ? VISIBLE : GONE);
		bottomBar.setVisibility(ccControlsVisibility ? VISIBLE : GONE);
		selectSpeedLayout.setVisibility(GONE);
		if (operationListener != null) {
			operationListener.onControlsVisibilityChanged(ccControlsVisibility);
		}
		if (ccControlsVisibility) {
			removeCallbacks(hideControlsTask);
			postDelayed(hideControlsTask, 5000);
		} else {
			removeCallbacks(hideControlsTask);
		}
	}

	public void setOnCCReplayOperationListener(
			ReplayOperationListener operationListener) {
		// Replaces any earlier listener. Every call site checks for null, so passing null silences
		// all callbacks.
		this.operationListener = operationListener;
	}

	/**
	 * onSeekTo gets a seek bar position in ms. onScrolled gets the travel in pixels and a seek
	 * offset in ms from onScroll.
	 */
	public interface ReplayOperationListener {
		void onShareClicked();

		void onSeekTo(long position);

		void onScrolled(float xTrack, float distanceX, long seekTime);

		void onInputTouched();

		void onPlayingChanged(boolean playing);

		//点击了放大按钮
		void onZoomClicked();

		//控制面板可见性变化
		void onControlsVisibilityChanged(boolean visible);
		
		//切换视频之后的画面显示
		void onVideoVisibilityChanged(boolean visible);

		//点击切换画面的事件
		void onSwitchDocClicked();
		
		//弹幕事件
		void onDanmakuToggled(boolean enable);
		
		//倍数事件
		void onSpeedChanged(float speed);
	}
}
