/*
 * Drives the call screen from VoiceCallManager's shared state. onCreate either attaches to a call
 * already in progress or sets up and starts a new one, and refresh() then redraws every view from
 * the manager's calling state and flags. While the screen is started it listens on the default
 * EventBus for refresh, duration and hint events, each handled on the main thread. Minimizing or
 * pressing back hands a live call to the floating window and closes the screen.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.CallDurationEvent;
import com.elnoren.mobile.chat.event.ChatCallStateEvent;
import com.elnoren.mobile.chat.event.ChatRefreshEvent;
import com.elnoren.mobile.chat.manager.CallManager.CallingState;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.gartetor.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen of a one-to-one voice call. Opened with "username" (the other side) and
 * "isComingCall" it starts that call; opened while a call goes on (from its notification or its
 * floating window) it shows that call. Leaving the screen keeps the call in a floating window.
 */
public class VoiceCallActivity extends AppCompatActivity implements View.OnClickListener {

    private VoiceCallManager callManager;
    private TextView tvState;
    private TextView tvDuration;
    private TextView tvHint;
    private View btnAnswer;
    private View btnReject;
    private View btnMute;
    private View btnSpeaker;
    private View btnHangup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first: with no call in progress and no username there is nothing to show. The
        // screen then closes before setting a layout, and callManager stays null.
        boolean active = VoiceCallManager.isCallActive();
        String username = getIntent().getStringExtra("username");
        if (!active && username == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_voice_call);
        callManager = VoiceCallManager.getInstance(getApplicationContext());
        if (active) {
            // An existing call is only reattached, and its notification is cleared because this
            // screen now shows the call.
            callManager.dismissCallNotification();
        } else {
            // For a new call, the callee and direction are set before startCall. A missing
            // isComingCall extra means an outgoing call.
            callManager.setCallee(username, getIntent().getBooleanExtra("isComingCall", false));
            callManager.startCall();
        }

        ((TextView) findViewById(R.id.tv_name)).setText(callManager.getDisplayName());
        ActivityUtils.loadImage(this, callManager.getAvatarUrl(), (ImageView) findViewById(R.id.iv_avatar),
                R.drawable.icon_user_head_portrait);
        tvState = findViewById(R.id.tv_state);
        tvDuration = findViewById(R.id.tv_duration);
        tvHint = findViewById(R.id.tv_hint);
        btnAnswer = findViewById(R.id.btn_answer);
        btnReject = findViewById(R.id.btn_reject);
        btnMute = findViewById(R.id.btn_mute);
        btnSpeaker = findViewById(R.id.btn_speaker);
        btnHangup = findViewById(R.id.btn_hangup);
        btnAnswer.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);
        btnHangup.setOnClickListener(this);
        findViewById(R.id.btn_minimize).setOnClickListener(this);
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // callManager is null only when onCreate closed the screen early. Registering or calling
        // refresh() is then skipped, since the views were never looked up.
        if (callManager != null) {
            EventBus.getDefault().register(this);
            // Redraws on each start because events sent while the screen was stopped were not
            // received.
            refresh();
        }
    }

    @Override
    protected void onStop() {
        if (callManager != null) {
            // Unregisters under the same condition that onStart used to register, so the two stay
            // paired.
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_answer) {
            // The handlers do not call refresh() themselves. The views change only on the next
            // refresh, from an event or from onStart.
            callManager.answerCall2();
        } else if (id == R.id.btn_reject) {
            callManager.rejectCall2();
        } else if (id == R.id.btn_mute) {
            callManager.toggleMute();
        } else if (id == R.id.btn_speaker) {
            callManager.toggleSpeaker();
        } else if (id == R.id.btn_hangup) {
            callManager.hangUp();
        } else if (id == R.id.btn_minimize) {
            minimize();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not end the call; like the minimize button, it goes through minimize().
        minimize();
    }

    /** Keeps a call that is still going on in the floating window and leaves the screen. */
    private void minimize() {
        // All three must hold: the manager reports a call, no hangup is pending, and the state is
        // not FINISH. Otherwise the screen closes without a floating window.
        if (VoiceCallManager.isCallActive() && !callManager.isHangUpRequested()
                && callManager.getCallingState() != CallingState.FINISH) {
            callManager.showFloatingView();
        }
        finish();
    }

    /** Shows the state of the call and the buttons that fit it; closes the screen once it is over. */
    private void refresh() {
        CallingState state = callManager.getCallingState();
        // A finished call closes the screen, so the views below are never drawn for FINISH.
        if (state == CallingState.FINISH) {
            finish();
            return;
        }
        // A null state, before any state is reported, counts as ringing, just like CONNECTING and
        // CONNECTED.
        boolean ringing = state == null || state == CallingState.CONNECTING || state == CallingState.CONNECTED;
        // Answered here, the call counts as going on before the SDK reports it accepted
        boolean inCall = state == CallingState.IN_CALL || (ringing && callManager.isAnswered());
        if (inCall) {
            tvState.setText(R.string.call_in_progress);
        } else if (ringing) {
            tvState.setText(callManager.isIncomingCall() ? R.string.call_incoming : R.string.call_calling);
        } else {
            tvState.setText(R.string.call_ended);
        }
        tvDuration.setVisibility(inCall ? View.VISIBLE : View.GONE);
        // For example, an unanswered incoming call in CONNECTED shows only Answer and Reject.
        // After Answer, isAnswered makes inCall true, so Hangup, Mute, Speaker and the duration
        // show instead.
        boolean waitingAnswer = callManager.isIncomingCall() && ringing && !inCall;
        btnAnswer.setVisibility(waitingAnswer ? View.VISIBLE : View.GONE);
        btnReject.setVisibility(waitingAnswer ? View.VISIBLE : View.GONE);
        // In any state that is neither ringing nor in call, shown as ended, every action button is
        // hidden.
        btnHangup.setVisibility((ringing || inCall) && !waitingAnswer ? View.VISIBLE : View.GONE);
        btnMute.setVisibility(inCall ? View.VISIBLE : View.GONE);
        btnSpeaker.setVisibility(inCall ? View.VISIBLE : View.GONE);
        // The selected state mirrors the manager's flags, so these buttons can show on or off.
        btnMute.setSelected(callManager.isMuted());
        btnSpeaker.setSelected(callManager.isSpeakerOn());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(ChatRefreshEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallDuration(CallDurationEvent event) {
        // This only sets the text. Visibility is set by refresh(), so ticks that arrive before the
        // call is in progress stay hidden.
        tvDuration.setText(event.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallState(ChatCallStateEvent event) {
        // The hint shows the event's string resource, or it is hidden and keeps its old text.
        if (event.isVisible()) {
            tvHint.setText(event.getHintRes());
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.GONE);
        }
    }
}
