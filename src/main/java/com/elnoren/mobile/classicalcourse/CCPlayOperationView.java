/*
 * Draws the play controls as a transparent overlay over a player and reports user actions to one
 * CCPlayOperationListener. Tapping the overlay toggles the top and bottom bars, and showing them
 * schedules hideControlsTask to hide them again after five seconds. Play, video visibility and
 * danmaku are flags that a click toggles: the flag flips, the icon is redrawn, and then the
 * listener is told; the public setters change the flag and icon without a callback. Sending chat
 * checks for empty text, then the listener's repeat check, then a five-second throttle, and
 * applyWindowStyle decides whether the chat controls or the zoom and video/document controls are
 * shown.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ToastUtils2;

public class CCPlayOperationView extends RelativeLayout implements View.OnClickListener {

    /**
     * The view calls these from click handlers and posted tasks on the UI thread;
     * onChatCheckRepeat returning true blocks the send.
     */
    public static interface CCPlayOperationListener {
        void onZoom();
        void onBack();
        void onShare();
        void onPlayChanged(boolean playing);
        void onDanmakuChanged(boolean open);
        void onSwitchVideoDoc();

        void onVideoVisibleChanged(boolean mLiveVideoVisible);

        void onControlsVisibilityChanged(boolean visible);

        void onChatSend(String chatText);

        boolean onChatCheckRepeat(String chatText);
    }

    private View contentView;

    private TextView back;

    private TextView courseName;

    private TextView share;

    private TextView switchVideoVisible;

    private TextView switchVideoDoc;

    private TextView play;

    private TextView zoom;

    private TextView switchDanmaku;

    private Button send;

    private EditText editChat;

    private RelativeLayout topBar;

    private RelativeLayout bottomBar;

    private InputMethodManager inputMethodManager;

    // 底部播放操作UI是否可见
    private boolean controlsVisible = true;

    /**
     * Mirrors the chat box's focus so the bottom bar stays visible while typing, even when the
     * controls are hidden.
     */
    private boolean editFocused = false;

    // 是否显示视频控件
    private boolean videoVisible = true;

    // 是否播放
    private boolean playing = true;

    // 是否显示弹幕
    private boolean danmakuOn = true;
    /**
     * Starts at 0, so the first send is never throttled: now minus 0 is far more than five
     * seconds.
     */
    private long lastSendTime = 0;
    /**
     * Written by isSendTooFrequent and read right after in sendChat to work out the seconds shown
     * in the wait message.
     */
    private long sendWaitRemaining = 0;
    private CCPlayOperationListener listener;

    public CCPlayOperationView(Context context) {
        super(context);
        init();
    }

    public CCPlayOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCPlayOperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * findViews must run before bindListeners, which attaches to the views it finds; the first
     * updateControlsVisibility shows the bars and starts the auto-hide timer while no listener is
     * set yet.
     */
    private void init() {
        findViews();
        bindListeners();
        updateControlsVisibility(controlsVisible);
    }

    private void findViews() {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With this view as root, the layout is attached to it and inflate returns this view, so
        // contentView's click listener covers the whole overlay.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_cc_operation_play, this);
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
        send = (Button) findViewById(R.id.send);
        editChat = (EditText) findViewById(R.id.edit_chat);
    }

    private void bindListeners() {
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Each tap on an area not taken by a clickable child flips the bars, and the
                // keyboard is closed first so the tap also ends typing.
                controlsVisible = !controlsVisible;
                updateControlsVisibility(controlsVisible);
            }
        });
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        switchVideoVisible.setOnClickListener(this);
        switchVideoDoc.setOnClickListener(this);
        play.setOnClickListener(this);
        zoom.setOnClickListener(this);
        switchDanmaku.setOnClickListener(this);
        send.setOnClickListener(this);
        editChat.setOnClickListener(this);
        editChat.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                editFocused = hasFocus;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks on edit_chat fall through to the default branch and do nothing.
        switch (view.getId()) {
            case R.id.back:
                notifyBack();
                break;
            case R.id.switch_video_doc:
                notifySwitchVideoDoc();
                break;
            case R.id.switch_video_visible:
                toggleVideoVisible();
                break;
            case R.id.share:
                notifyShare();
                break;
            case R.id.play:
                togglePlay();
                break;
            case R.id.zoom:
                notifyZoom();
                break;
            case R.id.switch_danmaku:
                toggleDanmaku();
                break;
            case R.id.send:
                sendChat(editChat.getText().toString());
                break;
            default:
                break;
        }
    }

    private void notifyBack() {
        if (listener != null) {
            listener.onBack();
        }
    }

    private void notifySwitchVideoDoc() {
        if (listener != null) {
            listener.onSwitchVideoDoc();
        }
    }

    private void toggleVideoVisible() {
        videoVisible = !videoVisible;
        updateVideoVisibleIcon();
        if (listener != null) {
            listener.onVideoVisibleChanged(videoVisible);
        }
    }

    /**
     * Updates the flag and icon without notifying the listener, so calling it from a listener
     * callback does not trigger another callback.
     */
    public void setVideoVisible(boolean visible) {
        videoVisible = visible;
        updateVideoVisibleIcon();
    }

    private void updateVideoVisibleIcon() {
        if (videoVisible) {
            Drawable p = getResources().getDrawable(R.drawable.cc_show_video);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first.
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            switchVideoVisible.setCompoundDrawables(p, null, null, null);
        } else {
            Drawable p = getResources().getDrawable(R.drawable.cc_hide_video);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            switchVideoVisible.setCompoundDrawables(p, null, null, null);
        }
    }

    private void notifyShare() {
        if (listener != null) {
            listener.onShare();
        }
    }

    /**
     * Like setVideoVisible, this changes the icon without a listener callback; cc_play is the icon
     * shown while playing is true.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            Drawable p = getResources().getDrawable(R.drawable.cc_play);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            play.setCompoundDrawables(p, null, null, null);
        } else {
            Drawable p = getResources().getDrawable(R.drawable.cc_pause);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            play.setCompoundDrawables(p, null, null, null);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void togglePlay() {
        playing = !playing;
        if (playing) {
            Drawable p = getResources().getDrawable(R.drawable.cc_play);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            play.setCompoundDrawables(p, null, null, null);
        } else {
            Drawable p = getResources().getDrawable(R.drawable.cc_pause);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            play.setCompoundDrawables(p, null, null, null);
        }
        if (listener != null) {
            listener.onPlayChanged(playing);
        }
    }

    private void notifyZoom() {
        if (listener != null) {
            listener.onZoom();
        }
    }

    private void toggleDanmaku() {
        danmakuOn = !danmakuOn;
        if (danmakuOn) {
            Drawable p = getResources().getDrawable(R.drawable.cc_switch_danmaku_on);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            switchDanmaku.setCompoundDrawables(p, null, null, null);
        } else {
            Drawable p = getResources().getDrawable(R.drawable.cc_switch_danmaku_off);
            p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
            switchDanmaku.setCompoundDrawables(p, null, null, null);
        }
        if (listener != null) {
            listener.onDanmakuChanged(danmakuOn);
        }
    }

    /**
     * Empty text is dropped silently, while a repeat or a send within five seconds of the last
     * successful one shows a toast. Only a successful send updates lastSendTime, so blocked
     * attempts do not extend the wait. For example, 2,000 ms after the last send the message shows
     * round(3000 / 1000) = 3 seconds, and at exactly 5,000 ms the send is still blocked because
     * the check uses <=.
     */
    private void sendChat(String chatText) {
        if (TextUtils.isEmpty(chatText)) {
            return;
        }
        if (isChatRepeated(chatText)) {
            ToastUtils2.showToast(getContext(), R.string.cc_chat_not_repeat);
            return;
        }
        if (isSendTooFrequent()) {
            // sendWaitRemaining holds the time elapsed since the last send
            String message = "您说话太快了，" + Math.round((5 * 1000 - sendWaitRemaining) / 1000f) + "秒后才可以发言";
            ToastUtils2.showToast(getContext(), message);
            return;
        }
        lastSendTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onChatSend(chatText);
        }
        // The input is cleared and the keyboard hidden 200 ms after the listener call, not at
        // once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearChatInput();
            }
        }, 200);
    }

    private boolean isChatRepeated(String chatText) {
        if(listener != null){
            return listener.onChatCheckRepeat(chatText);
        }
        return false;
    }

    /**
     * Also sets sendWaitRemaining as a side effect, so it must run before that field is read.
     */
    private boolean isSendTooFrequent() {
        sendWaitRemaining = System.currentTimeMillis() - lastSendTime;
        return sendWaitRemaining <= 5 * 1000;
    }

    private void clearChatInput() {
        editChat.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editChat.getWindowToken(), 0);
    }

    public void setCourseName(CharSequence courseName) {
        this.courseName.setText(courseName);
    }

    public void setContent(CharSequence text) {
        // Requesting focus first fires the focus listener and sets editFocused, so later
        // visibility updates keep the bottom bar up.
        editChat.requestFocus();
        editChat.setText(text);
    }

    public CharSequence getContent() {
        return editChat.getText();
    }

    /**
     * The index must lie within the current text, because EditText rejects positions past its end.
     */
    public void setSelection(int index) {
        editChat.setSelection(index);
    }

    public int getSelection() {
        return editChat.getSelectionStart();
    }

    /**
     * NORMAL shows zoom and the video/document switch and hides chat and danmaku; any other style
     * does the opposite.
     */
    public void applyWindowStyle(CCWindowStyle style) {
        if(CCWindowStyle.NORMAL == style) {
            editChat.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            switchDanmaku.setVisibility(View.GONE);
            zoom.setVisibility(View.VISIBLE);
            switchVideoDoc.setVisibility(View.VISIBLE);
        } else {
            editChat.setVisibility(View.VISIBLE);
            send.setVisibility(View.VISIBLE);
            switchDanmaku.setVisibility(View.VISIBLE);
            zoom.setVisibility(View.GONE);
            switchVideoDoc.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getBottomBar() {
        return bottomBar;
    }

    /**
     * The top bar follows controlsVisible alone, while the bottom bar also stays while the chat
     * box has focus. The pending hide task is removed before reposting, so repeated calls keep a
     * single timer that fires five seconds after the latest show.
     */
    private void updateControlsVisibility(boolean controlsVisible) {
        topBar.setVisibility(controlsVisible ? VISIBLE : GONE);
        bottomBar.setVisibility(editFocused || controlsVisible ? VISIBLE : GONE);
        if (listener != null) {
            listener.onControlsVisibilityChanged(controlsVisible);
        }
        if (controlsVisible) {
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 5 * 1000);
        } else {
            removeCallbacks(hideControlsTask);
        }
    }

    public void setOnCCPlayOperationListener(CCPlayOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the UI thread five seconds after the bars were last shown and hides them through the
     * same path as a tap.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlsVisible = false;
            updateControlsVisibility(controlsVisible);
            if (listener != null) {
                listener.onControlsVisibilityChanged(controlsVisible);
            }
        }
    };
}
