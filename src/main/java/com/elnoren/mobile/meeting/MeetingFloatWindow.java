/*
 * Runs one video-meeting session and a draggable overlay window that shows the remote video while
 * the user is away from the meeting screen. A single instance comes from getInstance. dialMeeting
 * hands callStateCallback to the meeting manager. That callback then puts the remote SurfaceView
 * either into the overlay (refreshFloatWindow) or into the container given to setContainer
 * (layoutRemoteView). The overlay view, room id, invite code and transmit URL are static, so
 * isFloatWindowShowing and the getters share one state; hangUp clears it and removes the overlay.
 * Tapping the overlay removes it and reopens the meeting screen through MeetingUtils.joinMeeting
 * with the stored values.
 */
package com.elnoren.mobile.meeting;

import android.os.Build;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils2;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

public class MeetingFloatWindow {
    private static final String TAG = "";

    private Context context;
    private int floatWidth;
    private int floatHeight;
    private WindowManager.LayoutParams floatParams;
    private WindowManager windowManager;
    /**
     * Static so isFloatWindowShowing works without an instance. It is set when showFloatWindow
     * builds the overlay and cleared in removeFloatWindow, and a non-null value is what counts as
     * showing.
     */
    private static RelativeLayout floatView;
    private RelativeLayout container;
    /**
     * lastRaw holds the previous touch point, so each move applies only the delta since the last
     * event. downRaw holds the ACTION_DOWN point, so the total travel can be measured at release.
     */
    private int lastRawX = 0, lastRawY = 0;
    private int downRawX = 0, downRawY = 0;
    /**
     * The starting offset in pixels of the overlay from the top-right corner, since gravity is
     * RIGHT | TOP.
     */
    private int marginX;
    private int marginY;

    /**
     * Compared with MEETING_TYPE_VIDEO's getMeetingType() in the state callback. The remote
     * renderer is fetched only when they match.
     */
    private int meetingType = 2;
    private SurfaceView remoteView;
    private boolean speakerOn = true;
    private boolean inCall = false;
    private boolean ringing = false;
    private boolean dialing = false;
    private int cameraFacing = -1;
    /**
     * Singleton; the Context passed on the first getInstance call is the one kept for later
     * system-service and package-manager lookups.
     */
    private static MeetingFloatWindow instance;

    private boolean pendingFlag;
    private MeetingListener callback;

    /**
     * Read back by the overlay's click handler to rejoin the meeting and reset by hangUp; static
     * so it outlives the meeting screen.
     */
    private static String meetingRoomId;

    private static String transmitUrl;

    private static String inviteCode;

    public static String getMeetingRoomId() {
        return meetingRoomId;
    }

    /**
     * Dials into the meeting as host with 720p video.
     *
     * @param meetingId
     */
    public void dialMeeting(String meetingId) {
        // With no manager nothing is dialed and callStateCallback is never registered, so no
        // remote view will ever be placed.
        if (RKCloudMeeting.rkCloudMeetingManager == null) {
            Log.e(TAG, "");
            return;
        }
        if (floatView != null) {
            // Keeps the display on while the overlay shows the call; removeFloatWindow turns this
            // off again.
            floatView.setKeepScreenOn(true);
        }
        // Every later state change for this call arrives in callStateCallback.
        RKCloudMeeting.rkCloudMeetingManager.dial(meetingId, RKCloudMeetingRole.RKMEETING_ROLE_HOST,
                RKCloudMeetingType.MEETING_TYPE_VIDEO, RKCloudVMRslType.VIDEO_MEETING_RSL_720, callStateCallback);
    }

    public void setMeetingRoomId(String meetingRoomId) {
        MeetingFloatWindow.meetingRoomId = meetingRoomId;
    }

    public static String getTransmitUrl() {
        return transmitUrl;
    }

    public static void setTransmitUrl(String transmitUrl) {
        MeetingFloatWindow.transmitUrl = transmitUrl;
    }

    public static String getInviteCode() {
        return inviteCode;
    }

    public static void setInviteCode(String inviteCode) {
        MeetingFloatWindow.inviteCode = inviteCode;
    }

    public void hangUp() {
        // Needs a meeting manager and a container set through setContainer before it is called.
        RKCloudMeeting.rkCloudMeetingManager.hangup();
        container.removeAllViews();
        if (remoteView != null) {
            remoteView = null;
        }
        // Resets the shared session values, so the static getters and isBlank checks see no
        // meeting afterwards.
        meetingRoomId = "";
        transmitUrl = "";
        inviteCode = "";
        removeFloatWindow();
    }

    /**
     * Only state codes 3, 4 and 1 are acted on; the conference callbacks below are empty.
     */
    private RKCloudMeetingStateCallBack callStateCallback = new RKCloudMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(int i, int i1) {
            // 会议状态回调接口
            Log.i("zzzz", "call state =" + i + " stateReason =" + i1);
            switch (i) {
                case 3:
                case 4:
                    // On state 3 of a video meeting it takes the manager's remote renderer and
                    // switches audio to the speaker. On state 4 it keeps whatever remoteView is
                    // already held.
                    if (meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType()
                            && i == 3) {
                        remoteView = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();
                        enableSpeaker();
                    }

                    // Puts the video where the user currently is: the overlay if it is showing,
                    // otherwise the in-screen container.
                    if (MeetingFloatWindow.isFloatWindowShowing()) {
                        refreshFloatWindow();
                    } else {
                        layoutRemoteView();
                    }

                    if (i == 4) {
                        // The end is reported only when the reason is not 9 and no overlay shows.
                        // For example, (4, 2) with no overlay calls onCallEnded(4, 2), while (4,
                        // 9) reports nothing.
                        if (i1 != 9) {
                            if (callback != null && !MeetingFloatWindow.isFloatWindowShowing()) {
                                callback.onCallEnded(i, i1);
                            }
                        }
                    }

                    // With the overlay showing there is no meeting screen to notify, so an ended
                    // call is torn down here, and that also removes the overlay.
                    if (MeetingFloatWindow.isFloatWindowShowing() && i == 4) {
                        hangUp();
                    }

                    break;
                case 1:
                    onCallConnected("", true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConfControlResultCallBack(int controlType, int value) {
        }

        @Override
        public void onConfMemberStateChangeCallBack(String memberId, int memberState) {
        }

        @Override
        public void onConfStateChangeCallBack(int confState) {
        }

        @Override
        public void onConfStateSYNCallBack() {
        }
    };

    /**
     * Resets the call flags. When camera switching is allowed it sets cameraFacing to 1 with more
     * than one camera, 0 with exactly one, and -1 with none.
     */
    private void onCallConnected(String contact, boolean canSwitchCamera) {
        speakerOn = false;
        inCall = false;
        dialing = false;
        if (canSwitchCamera) {
            if (hasCamera()) {
                cameraFacing = hasMultipleCameras() ? 1 : 0;
            } else {
                cameraFacing = -1;
            }
        }
    }

    private MeetingFloatWindow(Context context) {
        this.context = context;

        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        // The overlay is 0.8/3 of the screen width with a 3:4 width-to-height ratio. For example,
        // a 1080 px wide screen gives 1080*0.8/3 = 288 px wide and 288*4/3 = 384 px tall.
        floatWidth = (int) (metrics.widthPixels * 0.8 / 3);
        floatHeight = (floatWidth * 4) / 3;
        marginY = 30;
        marginX = 10;
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    public void setCallback(MeetingListener callback) {
        this.callback = callback;
    }

    public static MeetingFloatWindow getInstance(Context context) {
        // The first call fixes the context used for the rest of the process.
        if (instance == null) instance = new MeetingFloatWindow(context);
        return instance;
    }

    /**
     * Sizes the remote view as a square whose side is the shorter screen dimension, aligned to the
     * container's top. For example, 1080x1920 gives a ratio of 0.5625 < 1, so the height becomes
     * 1080 and the view is 1080x1080.
     */
    private void layoutRemoteView() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        int tt1 = metrics.widthPixels;
        int tt2 = metrics.heightPixels;
        float webwidth = (float) (tt1 * 1.0 / tt2);
        if (webwidth > 1) {
            tt1 = (int) (tt2 * 1.0f);
        } else if (webwidth < 1) {
            tt2 = (int) (tt1 * 1.0f);
        }
        RelativeLayout.LayoutParams relLargeView = new RelativeLayout.LayoutParams(tt1, tt2);
        relLargeView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Does nothing until both the container and the remote renderer exist.
        if (container != null && remoteView != null) {
            container.removeAllViews();
            // A view can have only one parent, so it is pulled out of the overlay or any earlier
            // container before it is added here.
            detachFromParent(remoteView);
            // In-screen it is not forced on top and has a transparent background, so other
            // activity views can draw over it; the overlay path does the opposite.
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setBackgroundColor(0);
            remoteView.setZOrderOnTop(false);
            container.addView(remoteView, relLargeView);
        }
    }

    public void showFloatWindow(final Context context) {
        // Only one overlay exists at a time; calling this while one shows does nothing.
        if (floatView != null) {
            return;
        }

        floatParams = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_PHONE.
        floatParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        floatParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes key focus, and touches outside its bounds go to whatever is
        // underneath.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        floatParams.gravity = Gravity.RIGHT | Gravity.TOP;
        floatParams.x = marginX;
        floatParams.y = marginY;
        floatParams.width = floatWidth;
        floatParams.height = floatHeight;

        LayoutInflater inflater = LayoutInflater.from(context);
        floatView = (RelativeLayout) inflater.inflate(R.layout.layout_meeting_float, null);
        // Dragging moves the window; a release after more than 5px of movement is consumed so it is not taken as a click.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // removeFloatWindow nulls floatParams, so touches that arrive after removal are
                // ignored.
                if (floatParams == null) return false;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downRawX = lastRawX = (int) event.getRawX();
                    downRawY = lastRawY = (int) event.getRawY();
                } else if (MotionEvent.ACTION_UP == action) {
                    int upRawX = (int) event.getRawX() - downRawX;
                    int upRawY = (int) event.getRawY() - downRawY;
                    if (Math.abs(upRawX) > 5 || Math.abs(upRawY) > 5) {
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == action) {
                    // Worked example: a finger moving from rawX 500 to 480 gives -20, so x goes
                    // from 10 to 30 and the window moves 20 px further from the right edge.
                    int rawX = (int) event.getRawX() - lastRawX;
                    int rawY = (int) event.getRawY() - lastRawY;
                    // Gravity is RIGHT, so x grows leftwards
                    floatParams.x = floatParams.x - rawX;
                    floatParams.y = floatParams.y + rawY;
                    windowManager.updateViewLayout(floatView, floatParams);
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                }
                // Returning false lets the view's own click handling run, which is how a short tap
                // reaches onClick.
                return false;
            }
        });
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap rejoins only when a room id is stored. The overlay is removed before
                // MeetingActivity is opened.
                if (!StringUtils2.isBlank(meetingRoomId)) {
                    removeFloatWindow();
                    MeetingUtils.joinMeeting(context, meetingRoomId, inviteCode, transmitUrl);
                }
            }
        });
        // If a renderer already exists, it is moved into the overlay on top of other surfaces with
        // a black background.
        if (remoteView != null && floatView != null) {
            detachFromParent(remoteView);
            floatView.removeAllViews();
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setBackgroundColor(Color.BLACK);
            remoteView.setZOrderOnTop(true);
            floatView.addView(remoteView);
        }
        windowManager.addView(floatView, floatParams);
        windowManager.updateViewLayout(floatView, floatParams);
    }

    public void refreshFloatWindow() {
        // Re-adds the current remote view to the overlay; the state callback calls this only while
        // the overlay is showing.
        if (remoteView != null && floatView != null) {
            floatView.removeAllViews();
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setBackgroundColor(Color.BLACK);
            remoteView.setZOrderOnTop(true);
            floatView.addView(remoteView);
        }
        windowManager.updateViewLayout(floatView, floatParams);
    }

    public void removeFloatWindow() {
        if (floatView != null) {
            // Undoes the keep-screen-on set by dialMeeting.
            floatView.setKeepScreenOn(false);
            windowManager.removeView(floatView);
            floatView = null;
        }

        // Clearing the params and touch points means the next showFloatWindow starts again at the
        // default top-right position.
        floatParams = null;

        lastRawX = 0;
        lastRawY = 0;
        downRawX = 0;
        downRawY = 0;
    }

    /**
     * Clears every child of the view's parent, not just this view. Each parent the remote view is
     * added to in this class is emptied before the add.
     */
    private synchronized void detachFromParent(View view) {
        if (view == null) {
            return;
        }

        ViewParent parent = view.getParent();
        if (parent != null && (parent instanceof ViewGroup)) {
            ViewGroup vp = (ViewGroup) parent;
            vp.removeAllViews();
        }
    }

    public boolean hasCamera() {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("android.hardware.camera");
    }

    public static boolean isFloatWindowShowing() {
        return floatView != null;
    }

    public boolean hasMultipleCameras() {
        if (!hasCamera()) {
            return false;
        }
        // Counts cameras through the legacy Camera API.
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * Voice-call volume captured by enableSpeaker and restored by disableSpeaker.
     */
    int savedVolume = 0;

    public void enableSpeaker() {
        speakerOn = true;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Enters in-call mode and records the current voice-call volume before any change,
                // so disableSpeaker can restore it.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            if (audioManager != null) {
                // Only when the speaker was off is it turned on and the voice-call stream raised
                // to its maximum; flag 0 shows no volume UI.
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableSpeaker() {
        speakerOn = false;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The saved volume is restored only if the speaker is on at this moment.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            savedVolume,
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
