// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;

/**
 * The live-room client. The CC service can't be reached from this build, so a login always ends
 * in onException.
 */
public class DWLive {

    /** State of the room's stream. */
    public enum PlayStatus {
        PLAYING, PREPARING
    }

    private static final DWLive INSTANCE = new DWLive();

    private DWLiveLoginListener loginListener;
    private LoginInfo loginInfo;
    private boolean secure;

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public void setDWLiveLoginParams(DWLiveLoginListener listener, LoginInfo loginInfo) {
        this.loginListener = listener;
        this.loginInfo = loginInfo;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void startLogin() {
        loginListener.onException(new DWLiveException("CC live service unavailable"));
    }
}
