package com.elnoren.mobile.chat.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.elnoren.mobile.R;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

/**
 * Base of a one-to-one call: the other side, the direction, the state of the call, and the audio
 * it uses (ringtone player, speaker). finishCall puts the audio back as it was before the call.
 */
public abstract class CallManager {
    private static final String TAG = "CallManager";
    /** The notification channel of the ongoing-call notification. */
    protected static final String CALL_CHANNEL_ID = "voice_call";

    /** The states a call goes through; the ones after IN_CALL are ways it can end. */
    public enum CallingState {
        CONNECTING, CONNECTED, IN_CALL, CANCED, REFUESD, BEREFUESD, BUSY, OFFLINE, NORESPONSE,
        TIMEOUT, DISCONNNECTED, ERROR, FINISH
    }

    protected Context context;
    protected AudioManager audioManager;
    protected MediaPlayer mediaPlayer;
    protected EMCallStateChangeListener callStateListener;
    protected CallingState callingState;
    /** The user id of the other side. */
    protected String username;
    protected String callUuid;
    protected boolean incomingCall;
    protected boolean speakerOn;

    protected CallManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Notification channels exist only from API 26. Creating the channel on every construction
        // is harmless, because an existing channel keeps its user settings.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CALL_CHANNEL_ID,
                    context.getString(R.string.call_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void startCall() {
        callingState = CallingState.CONNECTING;
    }

    public CallingState getCallingState() {
        return callingState;
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void openSpeaker() {
        // The communication mode is set before the speaker is switched, so the switch applies to
        // call audio.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        speakerOn = true;
    }

    public void closeSpeaker() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        speakerOn = false;
    }

    /** An SDK call failed with the given code (0 when it gave none). */
    protected void handleCallError(int code) {
        Log.w(TAG, "call error " + code + " with " + username);
        // Only marks the state and tells the user. The audio stays as it is until finishCall runs.
        callingState = CallingState.ERROR;
        ToastUtils2.showToast(context, R.string.call_failed);
    }

    /**
     * Stops listening to the call, frees the ringtone player and sets the audio back to normal.
     * Safe to call more than once.
     */
    protected void finishCall() {
        // The listener is removed first, so no later state change reaches this manager while the
        // audio is reset.
        if (callStateListener != null) {
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
            callStateListener = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the fields is what lets a second finishCall skip the release and the
            // removal.
            mediaPlayer = null;
        }
        // Mute, speaker and mode are reset even when the call never got far enough to change them.
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        speakerOn = false;
        // The process-wide flag is cleared last, after the audio is back to normal.
        CallSession.getInstance().calling = false;
    }
}
