/*
 * Handles CLIENT_OPEN_CLASSICAL_COURSE by asking the server whether a course can be played, then
 * launching live or replay playback or showing a message. The status check runs on a new
 * background thread. Its outcome returns to the UI thread through runOnUiThread, which also clears
 * the loading flag. A 2-second fast-click guard and the loading flag keep overlapping requests
 * from starting. The logged-in user's puid is read once, at construction, and is used both in the
 * status URL and for replays.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.classicalcourse.CCParams;
import com.elnoren.mobile.classicalcourse.CCLiveLauncher;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.JsonParser;
import com.gartetor.ui.WebClient;
import com.gartetor.util.HttpUtil;
import com.gartetor.util.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 打开经典课程
 *
 */
@JsProtocol(value = "CLIENT_OPEN_CLASSICAL_COURSE")
public class OpenClassicalCourseProtocol extends BaseProtocol {
    /**
     * Set before the worker thread starts and cleared when the request finishes. While it is true,
     * further calls to requestCourse are ignored.
     */
    private boolean loading;
    /**
     * Captured in the constructor, so a user must be logged in when this protocol is created.
     */
    private final String puid;
    private Activity activity;

    public OpenClassicalCourseProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
        this.activity = activity;
        puid = LoginManager.getInstance(activity).getCurrentUser().getPuid();
    }

    @Override
    public void handle(String json) {
        requestCourse(json);
    }

    private void requestCourse(final String json) {
        // Calls arriving within 2000 ms of the previous click are dropped before the loading flag
        // is touched.
        if (CommonUtils.isFastClick(2 * 1000))
            return;
        if (loading)
            return;
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Maps the JSON argument onto CCParams, which supplies the course, room and
                    // live ids plus the play type used by playCourse.
                    final CCParams params = JsonParser.getInstance().fromJson(json, CCParams.class);
                    String apiUrl = ApiUrls.getClassicalCourseStatusUrl(params.getCourseId(), params.getRoomId(),
                            puid, params.getLiveId(), new SimpleDateFormat("yyyyMMddHH").format(new Date()));
                    String response = HttpUtil.get(apiUrl);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean and getString throw when status or msg is missing, which
                        // sends control to the catch below.
                        boolean status = jsonObject.getBoolean("status");
                        final String msg = jsonObject.getString("msg");
                        if (status) {
                            // 正常可播放
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playCourse(params);
                                    loading = false;
                                }
                            });
                        } else {
                            // The server refused playback, so its msg text is shown as a toast
                            // instead.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils2.showMessage(activity, msg);
                                    loading = false;
                                }
                            });
                        }
                    } else {
                        // 无网或其他未知错误
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(activity, R.string.cc_not_play);
                                loading = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    // The flag is reset here on the worker thread and no toast is shown, so a
                    // parse or network failure silently allows the next attempt.
                    e.printStackTrace();
                    // 出错后允许再次请求
                    loading = false;
                }
            }
        }).start();
    }

    private void playCourse(CCParams params) {
        // A playType of 0 launches the live stream and 1 launches the replay using the user's
        // puid. Any other value does nothing.
        switch (params.getPlayType()) {
            case 0:
                CCLiveLauncher.launchLive(activity, params);
                break;
            case 1:
                CCLiveLauncher.launchReplay(activity, puid, params);
                break;
            default:
                break;
        }
    }
}
