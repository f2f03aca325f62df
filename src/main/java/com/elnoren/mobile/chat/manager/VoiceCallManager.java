/*
 * Runs one-to-one voice calls on top of the Hyphenate call manager through a lazily created
 * singleton. setCallee fixes the peer and direction, then startCall plays a looping ring, holds a
 * proximity wake lock and arms the answer timeouts. State callbacks from the SDK are posted to the
 * handler, where they update callingState, record the outcome as a chat message flagged
 * attChatCall, and post EventBus refresh and duration events for the UI. Hang-up, reject, timeout,
 * error, network loss and remote-offline paths all end in releaseCall, which tears down timers,
 * sensor, notification, overlay, receiver and wake lock and clears the singleton a second later.
 * The hungUp flag set by local endings makes the DISCONNECTED callback skip its own status
 * message, so the outcome is recorded once.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.event.CallDurationEvent;
import com.elnoren.mobile.chat.event.ChatCallStateEvent;
import com.elnoren.mobile.chat.event.ChatRefreshEvent;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.chat.util.ChatPermissionUtil;
import com.elnoren.mobile.chat.widget.CallFloatView;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.gartetor.common.JsonParser;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallManager extends CallManager implements SensorEventListener {
    /**
     * Fixed id for notify and cancel, so showing the call notification again replaces it and one
     * cancel removes it.
     */
    public static int notificationId = 242;


    /**
     * Cleared by the delayed runnable in releaseCall about one second after a call ends, so
     * getInstance builds a fresh manager for the next call.
     */
    private static VoiceCallManager instance;
    /**
     * Static, so the wake lock is created once per process and reused by later instances;
     * startCall acquires it only when it is not already held.
     */
    private static android.os.PowerManager.WakeLock wakeLock;
    private boolean answered;
    private boolean muted;
    /**
     * Set by every local ending (hang-up, reject, timeout, remote offline, start failure) so the
     * DISCONNECTED callback returns early instead of writing a second status message.
     */
    private boolean hungUp = false;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that first
     * calls getInstance; SDK callbacks and timeouts are marshalled onto it.
     */
    private Handler handler = new Handler();
    /**
     * Posted by startCall after 58 s for outgoing or 60 s for incoming calls, and removed on
     * ACCEPTED, on answerCall2 and in releaseCall.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onCallTimeout();
        }
    };
    private Thread timeoutThread;
    /**
     * Acts only while the ring is playing: plug state 1 routes it to the earpiece, state 0 back to
     * the speaker, and any other value leaves routing alone.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                String action = intent.getAction();
                switch (action) {
                    case AudioManager.ACTION_HEADSET_PLUG:
                        int state = intent.getIntExtra("state", 0);
                        if (state == 1) {
                            audioManager.setSpeakerphoneOn(false);
                        } else if (state == 0) {
                            audioManager.setSpeakerphoneOn(true);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Guards the single unregisterReceiver call, which would throw if repeated; each new instance
     * starts with false.
     */
    private boolean receiverUnregistered;

    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private ContactPersonInfo contactInfo;

    private Timer durationTimer;
    /**
     * Stays 0 until the call is accepted, which lets showFloatingView tell whether there is a
     * duration to show.
     */
    private long callStartTime;
    private int retryCount;
    private NotificationManager notificationManager;
    private String callId;

    /**
     * getDefaultSensor returns null on devices without a proximity sensor.
     */
    private VoiceCallManager(Context context) {
        super(context);
        registerPushProvider();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public static VoiceCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCallManager(context);
        }
        return instance;
    }

    /**
     * Must run before startCall, which reads username and incomingCall. The contact lookup may
     * yield null, which getDisplayName and getAvatarUrl handle.
     */
    public void setCallee(String uid, boolean callee) {
        callUuid = UUID.randomUUID().toString();
        username = uid;
        incomingCall = callee;
        contactInfo = ContactManager.getInstance(context).getContact(uid);
    }

    /**
     * Uses the contact's display name and falls back to the raw uid when there is no contact or
     * the name is empty.
     */
    public String getDisplayName() {
        String name = null;
        if (contactInfo != null) {
            name = contactInfo.getShowName(context);
        }
        if (TextUtils.isEmpty(name)) {
            name = username;
        }
        return name;
    }

    public String getAvatarUrl() {
        if (contactInfo != null) {
            return contactInfo.getPic();
        } else {
            return null;
        }
    }

    /**
     * Order matters: the wake lock, sensor and state listener are set up before the SDK call
     * starts, so early state changes are not missed.
     */
    @Override
    public void startCall() {
        super.startCall();

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the phone is held to the
            // ear.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "onCalling");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Reset so a leftover start time from an earlier call is not treated as a running call by
        // showFloatingView.
        callStartTime = 0;
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        registerCallListener();

        // Fetched only here, so showCallNotification, dismissCallNotification and releaseCall
        // depend on startCall having run first.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CallSession.getInstance().calling = true;

        // Outgoing calls time out after 58 s and also start the 20 s / 35 s hint thread. Incoming
        // calls time out after 60 s. If makeVoiceCall throws, the call is ended as an error right
        // after startCall returns.
        if (!incomingCall) {
            try {
                EMClient.getInstance().callManager().makeVoiceCall(username);
                startTimeoutThread();
                handler.postDelayed(timeoutTask, 58 * 1000);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRingtone();
                        hungUp = true;
                        onCallError();
                    }
                });
            }
        } else {
            handler.postDelayed(timeoutTask, 60 * 1000);
        }

        // Both directions play the same bundled ring, as a ring-back for outgoing calls and a
        // ringtone for incoming ones.
        Uri ringtone = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.voice_call_ring);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, ringtone);
        } catch (IOException e) {
            e.printStackTrace();
        }

        startAudioPlayback();

        callId = UUID.randomUUID().toString();

        // Registered for every call and unregistered once, in releaseCall.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, filter);
    }

    // Shows a "not answered yet" hint after 20 s and clears it 15 s later
    private void startTimeoutThread() {
        timeoutThread = new Thread() {
            @Override
            public void run() {
                // SystemClock.sleep is not cut short by interrupt(); it finishes the full wait and
                // keeps the interrupted status, which the isInterrupted check then reads.
                SystemClock.sleep(20 * 1000);
                // Quits without posting when interrupted by acceptance or release, or once the
                // call is in progress.
                if (!isInterrupted() && callingState != CallingState.IN_CALL) {
                    EventBus.getDefault().post(new ChatCallStateEvent(R.string.call_not_answer, true));
                } else {
                    return;
                }
                SystemClock.sleep(15 * 1000);
                if (!isInterrupted() && callingState != CallingState.IN_CALL) {
                    // Second event clears the hint posted 15 s earlier.
                    EventBus.getDefault().post(new ChatCallStateEvent(0, false));
                }
            }
        };
        timeoutThread.start();
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

    public void showCallNotification(Context context) {
        // Tapping the notification reopens the call screen; FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, VoiceCallActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification must name a channel, here the inherited CALL_CHANNEL_ID.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CALL_CHANNEL_ID) : new Notification.Builder(context))
                .setSmallIcon(R.drawable.item_chat_voice)
                .setTicker("显示通知")
                .setContentTitle("正在语音电话")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // Assigning flags replaces the ones the builder set, so the notification ends up with only
        // FLAG_NO_CLEAR and stays until it is cancelled by notificationId.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    public void dismissCallNotification() {
        // The overlay is removed together with the notification so neither outlives the other.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        notificationManager.cancel(notificationId);
    }

    private void registerCallListener() {
        // SDK callbacks arrive on an SDK thread; simple state changes are set directly, and
        // anything touching audio, timers or messages is posted to the handler.
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, final CallError error) {
                switch (callState) {
                    case CONNECTING:
                        callingState = CallingState.CONNECTING;
                        EventBus.getDefault().post(new ChatRefreshEvent());
                        break;
                    case CONNECTED:
                        callingState = CallingState.CONNECTED;
                        EventBus.getDefault().post(new ChatRefreshEvent());
                        break;
                    case ACCEPTED:
                        // Timeouts are cancelled at once on the callback thread, so a timeout
                        // cannot fire while the posted work is still pending.
                        handler.removeCallbacks(timeoutTask);
                        if (timeoutThread != null && !timeoutThread.isInterrupted()) {
                            timeoutThread.interrupt();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopRingtone();

                                // Clears the not-answered hint in case the hint thread already
                                // showed it.
                                EventBus.getDefault().post(new ChatCallStateEvent(0, false));

                                // For incoming calls answerCall2 already started the timer;
                                // restarting cancels it and resets the start time to the moment of
                                // acceptance.
                                startDurationTimer();

                                // Routes audio to the earpiece for the conversation, undoing
                                // speaker routing the headset receiver may have set while ringing.
                                closeSpeaker();

                                callingState = CallingState.IN_CALL;
                                EventBus.getDefault().post(new ChatRefreshEvent());
                            }
                        });

                        break;
                    case DISCONNECTED:
                        // Endings started locally have already recorded their status, so only
                        // remote or SDK-driven disconnects go on.
                        if (hungUp) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rejection, unavailability and no response are written by
                                // direction through postStatus; transport and busy errors become
                                // tip messages; any other error yields the duration if the call
                                // was in progress, otherwise a received cancel notice.
                                if (error == CallError.REJECTED) {
                                    callingState = CallingState.BEREFUESD;
                                    postStatus("对方已拒绝");
                                } else if (error == CallError.ERROR_TRANSPORT) {
                                    insertTipMessage("通话已中断");
                                } else if (error == CallError.ERROR_UNAVAILABLE) {
                                    callingState = CallingState.OFFLINE;
                                    postStatus(context != null ? context.getString(R.string.The_other_is_not_online) : "对方不在线");
                                } else if (error == CallError.ERROR_BUSY) {
                                    callingState = CallingState.BUSY;
                                    insertTipMessage("通话已中断");
                                } else if (error == CallError.ERROR_NORESPONSE) {
                                    callingState = CallingState.NORESPONSE;
                                    postStatus("对方无应答");
                                } else {
                                    if (callingState == CallingState.IN_CALL) {
                                        callingState = CallingState.DISCONNNECTED;
                                        // For example, 75000 ms gives "01:15"; an hour or more gives "1:05:00".
                                        String duration = DateUtils.formatElapsedTime(getCallDuration() / 1000);
                                        postStatus("通话时长 " + duration);
                                    } else {
                                        callingState = CallingState.BEREFUESD;
                                        insertReceivedMessage("对方已取消");
                                    }
                                }

                                EventBus.getDefault().post(new ChatRefreshEvent());

                                releaseCall();
                            }
                        });

                        break;
                    case NETWORK_DISCONNECTED:
                    case NETWORK_UNSTABLE:
                        // A lost or unstable network ends the call on this side, since the SDK
                        // does not end it here by itself.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callingState = CallingState.OFFLINE;
                                insertTipMessage("网络状态不佳，通话已中断");
                                try {
                                    EMClient.getInstance().callManager().endCall();
                                } catch (EMNoActiveCallException e) {
                                    e.printStackTrace();
                                }
                                releaseCall();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * Incoming calls record the status as if the peer sent it, outgoing calls as if this user sent
     * it to the peer, so the line sits on the correct side of the chat.
     */
    private void postStatus(String content) {
        if (isIncomingCall()) {
            insertReceivedMessage(content);
        } else {
            insertSentMessage(content);
        }
    }

    /**
     * Static helper that builds a text message to any recipient and stores it like the other call
     * records.
     */
    public static void sendTextMessageTo(String content, String to) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(content);
        message.addBody(body);
        message.setTo(to);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    private void insertSentMessage(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(content);
        message.addBody(body);
        message.setTo(username);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    private void insertReceivedMessage(String content) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(content);
        message.addBody(body);
        message.setFrom(username);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    /**
     * The body holds a single space; the actual text travels in the chatMessageTip JSON attribute.
     * If that conversion fails the message is still saved, without the attribute.
     */
    private void insertTipMessage(String content) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(content);
        try {
            message.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(username);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    /**
     * Every call record gets the attChatCall flag before being handed to
     * ChatGroupManager.saveMessage.
     */
    private static void sendCallMessage(EMMessage message) {
        message.setAttribute("attChatCall", true);
        ChatGroupManager.saveMessage(message);
    }

    /**
     * Cancels any earlier timer first so two tickers never post at once. The first event fires
     * immediately, then one every 1000 ms with the elapsed milliseconds.
     */
    private void startDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        callStartTime = System.currentTimeMillis();

        durationTimer = new Timer();
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long elapse = System.currentTimeMillis() - callStartTime;
                EventBus.getDefault().post(new CallDurationEvent(elapse));
            }
        }, 0, 1000);
    }

    /**
     * Meaningful only after startDurationTimer has set callStartTime; the callers read it only in
     * the IN_CALL state, which is entered after the timer starts.
     */
    public long getCallDuration() {
        return System.currentTimeMillis() - callStartTime;
    }

    public void hangUp() {
        stopRingtone();
        // Set before endCall so the DISCONNECTED callback that endCall triggers returns early.
        hungUp = true;

        try {
            EMClient.getInstance().callManager().endCall();
            // An accepted call records its duration; an unanswered one records a cancellation.
            if (callingState == CallingState.IN_CALL) {
                callingState = CallingState.DISCONNNECTED;
                String duration = DateUtils.formatElapsedTime(getCallDuration() / 1000);
                postStatus("通话时长 " + duration);
            } else {
                callingState = CallingState.CANCED;
                postStatus(context != null ? context.getString(R.string.chat_phone_invate_cancle) : "已取消");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Release waits one second, giving the status message and UI refresh time to land first;
        // if endCall threw, no status is written but release still runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ChatRefreshEvent());
                releaseCall();
            }
        }, 1000);
    }

    /**
     * Runs on the handler when timeoutTask fires. Incoming calls are ended and marked BEREFUESD
     * with a cancel notice; outgoing calls show a timeout toast and are marked TIMEOUT.
     */
    public void onCallTimeout() {
        stopRingtone();
        hungUp = true;
        if (isIncomingCall()) {
            try {
                EMClient.getInstance().callManager().endCall();
                callingState = CallingState.BEREFUESD;
                postStatus(context != null ? context.getString(R.string.chat_phone_invate_cancle) : "已取消");
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ChatRefreshEvent());
            releaseCall();
        } else {
            ToastUtils2.showToast(context, context.getString(R.string.connection_timeout));
            try {
                EMClient.getInstance().callManager().endCall();
                callingState = CallingState.TIMEOUT;
                postStatus("对方无应答");
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ChatRefreshEvent());
            releaseCall();
        }
    }

    /**
     * Cancels the timeout before answering so it cannot end a call the user has just picked up.
     * For outgoing calls only the ring is stopped and the earpiece selected.
     */
    public void answerCall2() {
        if (mediaPlayer != null) {
            stopRingtone();
        }

        handler.removeCallbacks(timeoutTask);
        if (incomingCall) {
            try {
                EMClient.getInstance().callManager().answerCall();
                answered = true;

                startDurationTimer();
            } catch (Exception e) {
                // On SDK failure it returns before closing the speaker or refreshing, leaving
                // cleanup to handleCallError.
                e.printStackTrace();
                handleCallError(0);
                return;
            }
        }
        closeSpeaker();

        EventBus.getDefault().post(new ChatRefreshEvent());
    }

    // Ringtone keeps its player private, so it is reached by reflection to make it loop
    private void enableLooping(Ringtone ringtone) {
        try {
            Field localFiled = Ringtone.class.getDeclaredField("mLocalPlayer");
            localFiled.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) localFiled.get(ringtone);
            mediaPlayer.setLooping(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void startAudioPlayback() {
        // Outgoing calls use communication mode at once for the ring-back; incoming rings play in
        // normal mode until answered.
        if (!incomingCall) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        audioManager.setSpeakerphoneOn(false);

        // Looping keeps the ring going until stopRingtone; prepare is synchronous, so start
        // follows only after the source is ready.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }

    public void rejectCall2() {
        if (mediaPlayer != null) {
            stopRingtone();
        }
        // Marked hung up before rejectCall so the resulting DISCONNECTED callback is ignored.
        hungUp = true;
        try {
            EMClient.getInstance().callManager().rejectCall();
            callingState = CallingState.REFUESD;
            postStatus("已拒绝");

            EventBus.getDefault().post(new ChatRefreshEvent());
        } catch (Exception e) {
            e.printStackTrace();
            handleCallError(0);
            onCallError();

        }
        // Reached on both the success and the failure path.
        releaseCall();
    }

    public void toggleMute() {
        // Tracked locally in muted rather than read back from AudioManager, so the UI state and
        // the toggle stay in step with this class.
        if (muted) {
            audioManager.setMicrophoneMute(false);
            muted = false;
        } else {
            audioManager.setMicrophoneMute(true);
            muted = true;
        }

        EventBus.getDefault().post(new ChatRefreshEvent());
    }

    public void toggleSpeaker() {
        // Uses the inherited speakerOn flag to pick the direction, then refreshes so the button
        // updates.
        if (speakerOn) {
            closeSpeaker();
        } else {
            openSpeaker();
        }

        EventBus.getDefault().post(new ChatRefreshEvent());
    }

    public void stopRingtone() {
        // Stops without releasing the player, so it can be called repeatedly from every ending
        // path.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isHangUpRequested() {
        return hungUp;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }


    /**
     * Set only in showFloatingView; other methods touch windowManager only when floatView is
     * non-null, which means showFloatingView has run.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private CallFloatView floatView = null;

    /**
     * The notification is shown even when overlay permission is missing. In that case only a toast
     * warns, and no floating view is added.
     */
    public void showFloatingView() {
        showCallNotification(context);

        if (!ChatPermissionUtil.hasAlertWindowPermission(context)) {
            ToastUtils2.showToast(context, R.string.check_alert_windows_permission);
            return;
        }

        // The click reopens the call screen and removes the overlay, since the full screen
        // replaces it.
        floatView = new CallFloatView(context);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(context, VoiceCallActivity.class);
                // NEW_TASK is needed because the stored context is not an Activity.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
                windowManager.removeView(floatView);
                floatView = null;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The stored context must be the application object, or this cast fails.
        layoutParams = ((AppApplication) context).getLayoutParams();
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        // The overlay takes no key focus and lets touches outside it pass to the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Places the view 68 dp from the right edge; for a 1080 px wide screen where 68 dp comes
        // to 204 px, x is 876.
        layoutParams.x = ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 68.0F);
        layoutParams.y = 8;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatView, layoutParams);

        // Posts the current duration at once so the new overlay shows time without waiting for the
        // next timer tick.
        if (callStartTime > 0) {
            long elapse = System.currentTimeMillis() - callStartTime;
            EventBus.getDefault().post(new CallDurationEvent(elapse));
        }
    }

    /**
     * Shared failure exit: marks ERROR, refreshes the UI and releases everything.
     */
    public void onCallError() {
        callingState = CallingState.ERROR;
        EventBus.getDefault().post(new ChatRefreshEvent());
        releaseCall();
    }

    public void releaseCall() {
        // Timeouts are stopped first so none can fire into a call that is being torn down.
        handler.removeCallbacks(timeoutTask);
        if (timeoutThread != null && !timeoutThread.isInterrupted()) {
            timeoutThread.interrupt();
        }
        finishCall();

        if (durationTimer != null) {
            durationTimer.cancel();
        }

        sensorManager.unregisterListener(this);

        notificationManager.cancel(notificationId);

        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }

        // The delay lets the UI show the final status before FINISH is posted and the singleton
        // cleared; until then isCallActive still reports true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callingState = CallingState.FINISH;
                EventBus.getDefault().post(new ChatRefreshEvent());
                instance = null;
            }
        }, 1000);

        if (!receiverUnregistered) {
            context.unregisterReceiver(headsetReceiver);
            receiverUnregistered = true;
        }

        // The static lock is only released, not cleared, so the next call can reacquire it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void registerPushProvider() {
        // Lets the SDK hand offline callees to the push provider below instead of failing the call
        // outright.
        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);

        EMCallManager.EMCallPushProvider pushProvider = new EMCallManager.EMCallPushProvider() {
            // The invitation only triggers the push; it is removed from the conversation afterwards
            void removeInviteMessage(EMMessage message, String to) {
                EMClient.getInstance().chatManager().getConversation(message.getTo()).removeMessage(message.getMsgId());
            }

            @Override
            public void onRemoteOffline(final String to) {
                final EMMessage message = EMMessage.createTxtSendMessage(context != null ? context.getString(R.string.chat_phone_invate_message) : "语音聊天邀请", to);
                message.setAttribute("attChatCall", true);
                message.setAttribute("em_apns_ext", true);
                message.setAttribute("is_voice_call", true);
                // The invitation is removed from the conversation after success or failure alike,
                // so only the push remains.
                message.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        removeInviteMessage(message, to);
                    }

                    @Override
                    public void onError(int code, String error) {
                        removeInviteMessage(message, to);
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
                stopRingtone();
                hungUp = true;
                EMClient.getInstance().chatManager().sendMessage(message);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        insertSentMessage(context != null ? context.getString(R.string.The_other_is_not_online) : "对方不在线");
                        try {
                            EMClient.getInstance().callManager().endCall();
                        } catch (EMNoActiveCallException e) {
                            e.printStackTrace();
                        }
                        releaseCall();
                    }
                }, 100);
            }
        };
        EMClient.getInstance().callManager().setPushProvider(pushProvider);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * True from getInstance until about one second after releaseCall, including the time before
     * startCall.
     */
    public static boolean isCallActive() {
        return instance != null;
    }

}
