/*
 * Static helpers that clear, store and read cookies in the SDK's WebView CookieManager, each
 * wrapping the manager call in a Task or ResultTask handed to AsyncRunner. Writes switch cookie
 * acceptance on before storing, and clearing picks a level-21-and-up path or the older
 * CookieSyncManager path by SDK level. Null url or cookie arguments return early without
 * scheduling any work. The private constructor keeps the class from being instantiated.
 */
package com.elnoren.mobile.cookie;

import android.os.Build;

import com.elnoren.util.AsyncRunner;
import com.elnoren.util.ResultTask;
import com.elnoren.util.Task;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.List;

/**
 * 操作 CookieManager 的类
 *
 */
public class CookieHelper {

    private CookieHelper() {

    }

    /* 清除cookies */
    public static void clearCookies(final ValueCallback<Boolean> callback) {
        AsyncRunner.run(new Task() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // Level 21 and up use the callback-based removal and flush the store; older levels
                // use removeAllCookie and push the change through CookieSyncManager. The callback
                // is only handed over on this first branch, and the older branch never calls it.
                if (Build.VERSION.SDK_INT >= 21) {
                    CookieManager.getInstance().removeAllCookies(callback);
                    CookieManager.getInstance();
                    CookieManager.getInstance().flush();
                } else {
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    CookieSyncManager.getInstance().startSync();
                }

            }
        });
    }

    /* 保存Cookie */
    public static void setCookie(final String url, final String cookie) {
        // Null arguments are dropped quietly and no task is scheduled.
        if (url == null || cookie == null)
            return;
        AsyncRunner.run(new Task() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                CookieManager cookieManager = CookieManager.getInstance();
                // Acceptance is switched on before each write so the cookie is stored even if
                // acceptance had been turned off elsewhere.
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, cookie);
            }
        });
    }

    /* 保存多个Cookie */
    public static void setCookies(final String url, final List<String> cookies) {
        if (url == null || cookies == null)
            return;
        AsyncRunner.run(new Task() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Null entries are skipped, and every other string is set separately under the
                // same url.
                for (String cookie : cookies) {
                    if (cookie != null)
                        cookieManager.setCookie(url, cookie);
                }
            }
        });

    }

    /* 读取cookies */
    @SuppressWarnings("deprecation")
    public static String getCookie2(final String url) {
        if (url == null)
            return null;
        // The task's string becomes the return value; the manager gives all cookies for the url as
        // one string such as "a=1; b=2".
        return AsyncRunner.runForResult(null, new ResultTask<String>() {
            @SuppressWarnings("deprecation")
            @Override
            public String compute() {
                return CookieManager.getInstance().getCookie(url);
            }
        });
    }

}
