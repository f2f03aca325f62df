/*
 * Runs a meeting screen against the SDK's static manager. onCreate signs in, then either moves the
 * running call's remote video here or dials the room. A one-second ticker then polls the manager
 * for elapsed time and attendees until onDestroy stops it. The floating window owns the call: this
 * screen hands it the video container, the end callback and the room, and every hang-up or
 * minimise is followed by finish.
 */
package com.elnoren.mobile.meeting;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.elnoren.mobile.R;

import java.util.Locale;
import java.util.Map;

/**
 * The video meeting screen. Opened by {@link MeetingUtils} with the room ("meetingRoomId"), its
 * invite code, share link ("transmitUrl") and the SDK account ("meetingUid", "meetingPwd"), it
 * signs the meeting SDK in and dials the room through {@link MeetingFloatWindow}, which shows the
 * video here or, once the user shrinks the meeting, in its floating window. It lists the attendees
 * (the host mutes or removes them), shares the meeting or saves it to a note, and leaves it.
 */
public class MeetingActivity extends AppCompatActivity implements View.OnClickListener, MeetingListener {

    private String meetingRoomId;
    private String transmitUrl;
    private MeetingFloatWindow floatWindow;
    private RelativeLayout videoContainer;
    private TextView tvState;
    private TextView tvAttendees;
    private LinearLayout attendeeList;
    /**
     * Signature of the attendee list last drawn. It starts null, so the first refresh always draws
     * the list.
     */
    private String shownAttendees;
    /**
     * Created on the main thread, so the ticker runs there and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms from the first post in onCreate until onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        meetingRoomId = getIntent().getStringExtra("meetingRoomId");
        transmitUrl = getIntent().getStringExtra("transmitUrl");
        videoContainer = findViewById(R.id.rl_meeting_video);
        tvState = findViewById(R.id.tv_meeting_state);
        tvAttendees = findViewById(R.id.tv_meeting_attendees);
        attendeeList = findViewById(R.id.ll_meeting_attendees);
        ((TextView) findViewById(R.id.tv_meeting_title)).setText(getString(R.string.meeting_title) + " " + meetingRoomId);
        findViewById(R.id.btn_meeting_share).setOnClickListener(this);
        findViewById(R.id.btn_meeting_note).setOnClickListener(this);
        findViewById(R.id.btn_meeting_minimize).setOnClickListener(this);
        findViewById(R.id.btn_meeting_hangup).setOnClickListener(this);

        // The SDK account comes from the intent and is signed in before the manager is used below.
        RKCloudMeeting.init(getApplicationContext(), getIntent().getStringExtra("meetingUid"),
                getIntent().getStringExtra("meetingPwd"));
        // Back from the floating window into the same meeting: the call goes on, only its video moves here
        boolean sameMeeting = meetingRoomId != null && meetingRoomId.equals(MeetingFloatWindow.getMeetingRoomId())
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() != null;
        // The same-meeting check above runs before setMeetingRoomId is called with this room.
        floatWindow = MeetingFloatWindow.getInstance(getApplicationContext());
        floatWindow.setContainer(videoContainer);
        floatWindow.setCallback(this);
        floatWindow.setMeetingRoomId(meetingRoomId);
        MeetingFloatWindow.setInviteCode(getIntent().getStringExtra("mInviteCode"));
        MeetingFloatWindow.setTransmitUrl(transmitUrl);
        if (sameMeeting) {
            showRemoteVideo();
        } else {
            tvState.setText(R.string.meeting_connecting);
            // The state text stays "connecting" until refresh sees a call state of 3.
            floatWindow.dialMeeting(meetingRoomId);
        }
        handler.post(ticker);
    }

    @Override
    protected void onDestroy() {
        // Without this the self-reposting ticker would keep running after the screen is gone.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_meeting_share) {
            MeetingUtils.shareMeetingPage(this, transmitUrl);
        } else if (id == R.id.btn_meeting_note) {
            // The note is saved with an empty title and the share link.
            MeetingUtils.shareMeetingToNote(this, "", transmitUrl);
        } else if (id == R.id.btn_meeting_minimize) {
            // A tap on the window opens this screen again through this context
            floatWindow.showFloatWindow(this);
            // The call keeps going in the floating window after this screen closes.
            finish();
        } else if (id == R.id.btn_meeting_hangup) {
            floatWindow.hangUp();
            finish();
        }
    }

    @Override
    public void onCallEnded(int state, int reason) {
        tvState.setText(R.string.meeting_ended);
        // The window is told to hang up too, and the screen closes.
        floatWindow.hangUp();
        finish();
    }

    private void showRemoteVideo() {
        SurfaceView remote = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();
        if (remote != null) {
            // A view can have only one parent, and addView throws if the renderer is still
            // attached elsewhere, such as the floating window, so it is detached first.
            if (remote.getParent() instanceof ViewGroup) {
                ((ViewGroup) remote.getParent()).removeView(remote);
            }
            videoContainer.addView(remote, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Shows the time in the meeting and, when it changed, the attendee list. */
    private void refresh() {
        final RKCloudMeetingManager manager = RKCloudMeeting.rkCloudMeetingManager;
        RKCloudMeetingInfo info = manager.getMeetingInfo();
        if (info != null && info.callState == 3) {
            long seconds = manager.getMeetingProgressTime();
            // Elapsed seconds become minutes:seconds: 125 s shows "02:05", and 3725 s shows
            // "62:05" because minutes are not wrapped into hours.
            tvState.setText(getString(R.string.meeting_in_progress,
                    String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
        }
        Map<String, RKCloudMeetingUserBean> attendees = manager.getAttendeeInfos();
        StringBuilder shown = new StringBuilder();
        for (RKCloudMeetingUserBean bean : attendees.values()) {
            shown.append(bean.getAttendeeAccount()).append(bean.audioState).append(';');
        }
        // The signature joins each account with its audio state, so the rows are rebuilt only when
        // someone joins, leaves or changes audio state.
        if (shown.toString().equals(shownAttendees)) {
            return;
        }
        shownAttendees = shown.toString();
        tvAttendees.setText(getString(R.string.meeting_attendees, attendees.size()));
        attendeeList.removeAllViews();
        boolean self = true; // the SDK lists the user first
        for (final RKCloudMeetingUserBean bean : attendees.values()) {
            LinearLayout row = new LinearLayout(this);
            TextView name = new TextView(this);
            name.setTextColor(0xFFFFFFFF);
            // An audio state of 1 is treated as muted.
            final boolean muted = bean.audioState == 1;
            name.setText(bean.getAttendeeAccount() + (muted ? " (" + getString(R.string.meeting_mute) + ")" : ""));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (!self) {
                Button mute = new Button(this);
                mute.setText(muted ? R.string.meeting_unmute : R.string.meeting_mute);
                mute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The muted flag is captured when the row is built, so the button asks for
                        // the opposite; the next rebuild shows the new state.
                        manager.mute(meetingRoomId, !muted, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO,
                                bean.getAttendeeAccount());
                    }
                });
                row.addView(mute);
                Button kick = new Button(this);
                kick.setText(R.string.meeting_kick);
                kick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manager.kickOut(meetingRoomId, bean.getAttendeeAccount(), true);
                    }
                });
                row.addView(kick);
            }
            self = false;
            attendeeList.addView(row);
        }
    }
}
