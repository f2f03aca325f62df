// Stand-in for the X5 browser engine (Tencent TBS) CookieSyncManager. Since API 21
// android.webkit's syncs by flushing its CookieManager and starts no sync thread; so does this one.
package com.tencent.smtt.sdk;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }

    public void startSync() {
    }
}
