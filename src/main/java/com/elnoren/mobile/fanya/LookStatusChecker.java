/*
 * Asks the server on a new background thread whether a user has looked at a resource. When the
 * reply has status 1 and islook 1, it posts a ResourceManager refresh to the handler's thread. The
 * two entry points differ only in which URL template they fill and in argument order. An empty
 * reply or any exception ends the check with at most a printed stack trace.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.os.Handler;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

public class LookStatusChecker {
    /**
     * Built with no explicit looper, so it binds to the constructing thread's looper. The checker
     * therefore has to be created on a thread that has one, and refreshes run there.
     */
    private Handler mainHandler = new Handler();
    private Context context;

    public LookStatusChecker(Context context) {
        // Only the application context is kept, so a running check holds no Activity.
        this.context = context.getApplicationContext();
    }

    public void checkLookByIds(String userid, String resid) {
        // userid fills the first placeholder and resid the second. checkLookById instead puts
        // resid first and the numeric puid second.
        final String url = String.format(FanyaUrls.getLookCheckUrl(), userid, resid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = FileDownloader.getString(url);
                    if (StringUtils2.isEmpty(content)) {
                        return;
                    }
                    JSONObject obj = new JSONObject(content);
                    // optInt yields 0 for a missing field, so a reply lacking either key counts as
                    // not looked and triggers no refresh.
                    if (obj.optInt("status") == 1 && obj.optInt("islook") == 1) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                com.elnoren.mobile.resource.ResourceManager.getInstance().refresh(context);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void checkLookById(String resid, int puid) {
        final String url = String.format(FanyaUrls.getLookCheckByPuidUrl(), resid, puid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = FileDownloader.getString(url);
                    if (StringUtils2.isEmpty(content)) {
                        return;
                    }
                    JSONObject obj = new JSONObject(content);
                    if (obj.optInt("status") == 1 && obj.optInt("islook") == 1) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                com.elnoren.mobile.resource.ResourceManager.getInstance().refresh(context);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
