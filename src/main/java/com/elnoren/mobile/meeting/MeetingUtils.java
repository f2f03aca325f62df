/*
 * Static helpers that open MeetingActivity, share a meeting link as a web-page card or note, and
 * create a meeting through an HTTP request. Every launch path packs the extras meetingRoomId,
 * mInviteCode, meetingUid and meetingPwd, and most also add transmitUrl. The convenience methods
 * fill both uid and password with the current user id from ApiUrls.getUid. promptJoinMeeting
 * refuses while the float overlay is showing and asks for confirmation off Wi-Fi before it parses
 * the invitation JSON. createMeeting parses the server reply into an Attachment and reports
 * through MeetingCreateCallback.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUtils {
    public static final String TAG = MeetingUtils.class.getSimpleName();

    public static void startMeeting(Context context, String meetingId) {
        // An empty meeting id starts nothing.
        if (StringUtils2.isEmpty(meetingId)) return;

        String uid = ApiUrls.getUid(context);
        // The user id serves as both meeting uid and password; no transmitUrl extra is added on
        // this path.
        startMeetingActivity(context, meetingId, "", uid, uid);
    }

    /**
     * The extra keys written here are the ones every launch path in this class uses for
     * MeetingActivity.
     */
    public static void startMeetingActivity(Context context, String meetingId, String inviteCode, String meetingUid, String meetingPwd) {
        Intent it = new Intent(context, MeetingActivity.class);
        it.putExtra("meetingRoomId", meetingId);
        it.putExtra("mInviteCode", inviteCode);
        it.putExtra("meetingUid", meetingUid);
        it.putExtra("meetingPwd", meetingPwd);
        context.startActivity(it);
    }

    public static void startMeetingWithUrl(Context context, String meetingId, String inviteCode, String transmitUrl, String meetingUid, String meetingPwd) {
        Intent it = new Intent(context, MeetingActivity.class);
        it.putExtra("meetingRoomId", meetingId);
        it.putExtra("mInviteCode", inviteCode);
        it.putExtra("meetingUid", meetingUid);
        it.putExtra("meetingPwd", meetingPwd);
        it.putExtra("transmitUrl", transmitUrl);
        context.startActivity(it);
    }

    /**
     * Builds the same extras that joinMeeting sends, but returns the intent without starting it,
     * so the caller decides how to launch it.
     */
    public static Intent buildMeetingIntent(Context context, String meetingId, String inviteCode, String transmitUrl) {
        String uid = ApiUrls.getUid(context);

        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("meetingRoomId", meetingId);
        intent.putExtra("mInviteCode", inviteCode);
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", uid);
        intent.putExtra("transmitUrl", transmitUrl);
        return intent;
    }

    /**
     * This is the path the float overlay's tap handler takes, passing the values stored in
     * MeetingFloatWindow.
     */
    public static void joinMeeting(Context context, String meetingId, String inviteCode, String transmitUrl) {
        if (StringUtils2.isEmpty(meetingId)) return;

        String uid = ApiUrls.getUid(context);
        startMeetingWithUrl(context, meetingId, inviteCode, transmitUrl, uid, uid);
    }

    public static void shareMeetingPage(Context context, String url) {
        SourceData data = new SourceData();
        data.setSourceType(25);
        AttWebPage page = new AttWebPage();
        // The card text is the current user's real name followed by the current time formatted
        // through SimpleDateFormat.
        page.setContent(LoginManager.getInstance(context).getCurrentUser().getRealName() + "    " + new SimpleDateFormat("").format(new Date(System.currentTimeMillis())).toString());
        page.setTitle("");
        page.setLogo("http://home.example/res/images/home/zqq/sphy.png");
        page.setUrl(url);
        page.setShowContent(1);
        data.setAttWebPage(page);
        // Passes the web-page card on to the forwarding flow.
        ForwardHelper.forward(context, data, 0);
    }

    public static void shareMeetingToNote(Context context, String parentFolderId, String topicName) {
        AttWebPage page = new AttWebPage();
        page.setContent(LoginManager.getInstance(context).getCurrentUser().getRealName() + "    " + new SimpleDateFormat("").format(new Date(System.currentTimeMillis())).toString());
        page.setTitle("");
        page.setLogo("http://home.example/res/images/home/zqq/sphy.png");
        // The topicName argument becomes the card's URL.
        page.setUrl(topicName);
        page.setShowContent(1);
        NoteLauncher launcher = new NoteLauncher(context);
        String folderId = "" + parentFolderId;
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(ForwardHelper.toAttachment(page));
        // Creates a note in the given folder holding the single web-page attachment.
        launcher.createNote(2, folderId, attachments, false, false, true, false, true, null);
    }

    public static void promptJoinMeeting(final Context context, final String res) {
        // Only one meeting at a time: while the float overlay shows, the user is told to close it
        // first, and nothing is parsed or launched.
        if (MeetingFloatWindow.isFloatWindowShowing()) {
            Toast.makeText(context, "你有正在进行的会议，请先关闭...", Toast.LENGTH_SHORT).show();
            return;
        }

        // On a connection that is not Wi-Fi, joining waits for the positive button; the negative
        // button only dismisses the dialog.
        if (FileDownloader.isNotWifi(context)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitleText("");
            confirmDialog.setMessage(R.string.not_wifi_tip);
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int val) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int val) {
                    String topicId = "";
                    String inviteCode = "";
                    String transmitUrl = "";
                    // A JSON error stops parsing at that point. Fields read so far are kept, the
                    // rest keep their initial values, and the activity is still started.
                    try {
                        JSONObject jObj = new JSONObject(res);

                        if (jObj.has("")) {
                            topicId = "" + jObj.getInt("");
                        }

                        // The server key incode maps to the invite code extra.
                        if (jObj.has("incode")) {
                            inviteCode = jObj.getString("incode");
                        }

                        if (jObj.has("transmitUrl")) {
                            transmitUrl = jObj.getString("transmitUrl");
                        }
                    } catch (JSONException e) {
                    }
                    String uid = ApiUrls.getUid(context);
                    startMeetingWithUrl(context, "" + topicId, inviteCode, transmitUrl, uid, uid);
                    // The dialog is dismissed only after the meeting screen is launched.
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            // Same parsing as the dialog branch, run at once because no confirmation is needed.
            String topicId = "";
            String inviteCode = "";
            String transmitUrl = "";
            try {
                JSONObject jObj = new JSONObject(res);

                if (jObj.has("")) {
                    topicId = "" + jObj.getInt("");
                }

                if (jObj.has("incode")) {
                    inviteCode = jObj.getString("incode");
                }

                if (jObj.has("transmitUrl")) {
                    transmitUrl = jObj.getString("transmitUrl");
                }
            } catch (JSONException e) {
            }

            String uid = ApiUrls.getUid(context);
            startMeetingWithUrl(context, "" + topicId, inviteCode, transmitUrl, uid, uid);
        }
    }

    public static void createMeeting(final Context context, String sourceId, int secretType, final MeetingCreateCallback callback) {
        // Requests creation with sourceType=1 for the given source id.
        String url = "http://auth.example/apis/meet/createMeet?sourceType=1&sourceId=" + sourceId;
        MeetingRequest.get(url, new RequestCallback() {
            @Override
            public void onResponse(String s) {
                if (!StringUtils2.isEmpty(s)) {
                    AttMeeting meeting = null;
                    String errMsg = "";
                    int result = 0;
                    int topicId = 0;
                    try {
                        JSONObject jObj = new JSONObject(s);
                        // Only a result of 1 counts as success.
                        if (jObj.has("result")) {
                            result = jObj.getInt("result");
                        }

                        if (jObj.has("errorMsg")) {
                            errMsg = jObj.getString("errorMsg");
                        }

                        // Success also needs a data key. Without one, result is forced to 0, so
                        // for example {"result":1} ends in onFailure with errorMsg.
                        if (jObj.has("data")) {
                            String data = jObj.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject dataObj = new JSONObject(data);
                                if (dataObj.has("")) {
                                    topicId = dataObj.getInt("");
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }

                    // On success the topic id is wrapped in an AttMeeting inside an Attachment of
                    // type 36, which is passed to onSuccess.
                    if (result == 1) {
                        meeting = new AttMeeting("" + topicId, "");
                        Attachment att = new Attachment();
                        att.setAtt_meeting(meeting);
                        att.setAttachmentType(36);

                        if (callback != null) {
                            callback.onSuccess(att);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(errMsg);
                        }
                    }
                } else {
                    // An empty response body is reported as a failure.
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onError(String s) {
                // Network errors pass their text through to onFailure.
                callback.onFailure(StringUtils2.isEmpty(s) ? "" : s);
            }
        });
    }
}
