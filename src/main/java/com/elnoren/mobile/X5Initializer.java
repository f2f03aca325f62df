/*
 * Singleton that starts the QbSdk (X5) web engine and tells AppEventListener callbacks when it is
 * ready. Ready means the engine reports view initialization, or a 3-second timeout has passed.
 * init registers a listener, sets download and logging hooks, starts initialization and posts the
 * timeout on a main-looper handler. Whichever of the view-init report or the timeout comes first
 * marks the instance initialized and calls runCallbacks. runCallbacks runs and clears the pending
 * listeners and removes the handler's queued messages. After that, addCallback runs new listeners
 * at once.
 */
package com.elnoren.mobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.ArrayList;
import java.util.List;

public class X5Initializer {
    /**
     * Created lazily by getInstance behind a class-level lock.
     */
    private static X5Initializer INSTANCE;

    /**
     * Main-looper handler created by the constructor. It carries the timeout, and runCallbacks
     * empties it.
     */
    private static Handler mainHandler;

    private List<AppEventListener> callbacks = new ArrayList<>();

    private boolean initialized; // 完成初始化(已初始化或超时后)

    private boolean viewInitialized; // 是否初始化成功

    public static X5Initializer getInstance() {
        if (INSTANCE == null) {
            synchronized (X5Initializer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new X5Initializer();
                }
            }
        }
        return INSTANCE;
    }

    private X5Initializer() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    protected void init(final Application application, AppEventListener cb) {
        if (!callbacks.contains(cb)) {
            // Listeners passed to init go to the front of the list, so they run before those added
            // through addCallback. A listener already in the list is not added again.
            callbacks.add(0, cb);
        }
        // Lets the X5 core download over connections other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Logger.i("x5 onDownloadFinish " + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Logger.i("x5 onInstallFinish " + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Logger.i("x5 onDownloadProgress " + i);
            }
        });
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Logger.i("x5 onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Logger.i("x5 onViewInitFinished " + b);
                // Set before runCallbacks, so later addCallback calls run their listener
                // immediately.
                initialized = true;
                viewInitialized = b;
                // 0 turns the image-scan feature switch off.
                X5Initializer.setImageScanSwitch(application, 0);
                runCallbacks();
            }
        });
        // If view init finishes first, runCallbacks removes this pending timeout.
        scheduleTimeout();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isViewInitialized() {
        return viewInitialized;
    }

    /**
     * After 3000 ms this marks the instance initialized even without a view-init report.
     * viewInitialized then stays false until that report arrives.
     */
    private void scheduleTimeout() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                runCallbacks();
            }
        }, 3000);
    }

    /**
     * Before initialization the listener waits in the list. After it, runCallbacks runs the
     * listener at once, along with any others still pending.
     */
    public void addCallback(AppEventListener cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
        if (initialized) {
            runCallbacks();
        }
    }

    private void runCallbacks() {
        // Iterating over a copy lets an onReady listener call addCallback without disturbing this
        // loop.
        List<AppEventListener> pending = new ArrayList<>(callbacks);
        // Listeners run at most once because the list is cleared before each run. Removing all
        // handler messages also cancels the timeout, so it cannot fire a second run.
        callbacks.clear();
        for (AppEventListener cb : pending) {
            if (cb != null) {
                cb.onReady();
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 关闭X5的图片添加到图库的功能
     *
     * @param context    上下文
     * @param cacheValue 0-关闭 1-开启
     */
    public static void setImageScanSwitch(Context context, int cacheValue) {
        try {
            // Finds this process's name by matching its pid. The name builds the preferences file
            // name, with ":" replaced by "_". For example, "com.app:web" gives
            // "com.app_web_tbs_public_settings". If no process matches, the name is empty.
            final int PID = android.os.Process.myPid();
            String cmdline = "";
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == PID) {
                    cmdline = appProcess.processName;
                }
            }

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences preferences = context.getSharedPreferences(
                    cmdline.replace(":", "_") + "_tbs_public_settings", 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("key_tbs_general_feature_switch_click_image_scan",
                    cacheValue);
            // commit writes synchronously. Any exception, including a null process list, is
            // swallowed, and the switch is left as it was.
            editor.commit();
        } catch (Exception e) {
        }
    }
}
