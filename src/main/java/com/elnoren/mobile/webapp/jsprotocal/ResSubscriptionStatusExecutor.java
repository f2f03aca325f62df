/*
 * Reports whether the current user has subscribed to a resource. execute moves the database lookup
 * onto a new thread. refreshStatus reads cataid and key, picks a DAO by catalogue id, adds status
 * 1 or 0 to the request JSON, and posts the reply to the main thread. There it is passed to callJs
 * only if the fragment is still added.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResSubscriptionStatusExecutor extends BaseProtocol {

    private Context appContext;
    /**
     * Bound to the main looper, so the JavaScript callback runs on the UI thread whichever thread
     * computed the result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResSubscriptionStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void execute(final String resInfo) {
        //读取数据库可能比较耗时，在子线程执行
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshStatus(resInfo);
                }
            }).start();
        } catch (OutOfMemoryError e) {
            // If the thread can't be created for lack of memory, a collection is requested and the
            // request is dropped, so the page gets no reply.
            System.gc();
        }
    }

    public void refreshStatus(String resInfo) {
        // Empty input returns without any callback.
        if (StringUtils2.isEmpty(resInfo)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(resInfo);
            String cataId = data.optString("cataid");
            String key = data.optString("key");
            boolean isSubscribed = isSubscribed(cataId, key);
            // The request JSON is reused for the reply; for example {"cataid":"c","key":"k"}
            // becomes {"cataid":"c","key":"k","status":1} when subscribed.
            data.put("status", isSubscribed ? 1 : 0);
            final String result = data.toString();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while the lookup ran off the main
                    // thread, so the check happens here, just before calling into the page.
                    if (fragment == null || !fragment.isAdded()){
                        return;
                    }
                    ResSubscriptionStatusExecutor.this.callJs(getCallbackName(), result);
                    Logger.d(getCallbackName() + " : " + result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSubscribed(String cataId, String key) {
        // Only this one catalogue id is looked up with ResourceDao.isSubscribed. Every other id
        // goes to ResourceDao2.exists, and both lookups are keyed by the current user's id.
        if (StringUtils2.isEqual(cataId, "100000002")) {
            UserInfo userInfo = LoginManager.getInstance(appContext).getCurrentUser();
            return ResourceDao.getInstance(appContext).isSubscribed(userInfo.getId(), cataId, key);
        } else {
            UserInfo userInfo = LoginManager.getInstance(appContext).getCurrentUser();
            return ResourceDao2.getInstance(appContext).exists(userInfo.getId(), cataId, key);
        }
    }
}
