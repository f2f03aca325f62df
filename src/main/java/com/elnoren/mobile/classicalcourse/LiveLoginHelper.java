/*
 * Logs the current user into a live room or a replay through the DWLive and DWLiveReplay
 * singletons. Each method fills a login info with the given ids plus the current user's nickname
 * and puid, registers a listener, turns on secure mode and starts the login. The SDK's success or
 * failure is posted to the handler and passed on to the optional LoginCallback.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.os.Handler;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

public class LiveLoginHelper {
    private final Context context;
    /**
     * Created with no arguments, so it posts to the looper of the thread that built the helper;
     * that thread needs a looper, and callbacks run there.
     */
    private final Handler handler;

    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginError(String error);
    }

    public LiveLoginHelper(Context context) {
        this.context = context;
        this.handler = new Handler();
    }

    public void loginLive(String userId, String roomId, final LoginCallback callback) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUserId(userId);
        loginInfo.setRoomId(roomId);
        UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();
        loginInfo.setViewerName(userInfo.getNickName());
        // The user's puid is sent as the viewer token, and getCurrentUser is used without a null
        // check, so a user must be logged in.
        loginInfo.setViewerToken(userInfo.getPuid());

        DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {
            @Override
            public void onLogin(TemplateInfo templateInfo, Viewer viewer, 
                              RoomInfo roomInfo, PublishInfo publishInfo) {
                // The SDK result is handed to the handler so the callback runs on the helper's
                // thread whatever thread the SDK calls from; a null callback just drops it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }
                });
            }

            @Override
            public void onException(final DWLiveException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only the exception's message reaches the caller, and it may be null.
                            callback.onLoginError(e.getMessage());
                        }
                    }
                });
            }
        }, loginInfo);

        // Secure mode is switched on before startLogin so it applies to this login.
        DWLive.getInstance().setSecure(true);
        DWLive.getInstance().startLogin();
    }

    public void loginReplay(String userId, String roomId, String liveId, String recordId,
                           final LoginCallback callback) {
        // A replay needs the live and record ids as well as the user and room ids, and the viewer
        // fields are filled as for a live login.
        ReplayLoginInfo loginInfo = new ReplayLoginInfo();
        loginInfo.setUserId(userId);
        loginInfo.setRoomId(roomId);
        loginInfo.setLiveId(liveId);
        loginInfo.setRecordId(recordId);
        UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();
        loginInfo.setViewerName(userInfo.getNickName());
        loginInfo.setViewerToken(userInfo.getPuid());

        DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {
            @Override
            public void onException(final DWLiveException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginError(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onLogin(TemplateInfo templateInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }
                });
            }
        }, loginInfo);

        DWLiveReplay.getInstance().setSecure(true);
        DWLiveReplay.getInstance().startLogin();
    }
}
