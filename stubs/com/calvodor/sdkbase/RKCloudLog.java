// Stands in for the call/meeting SDK's base (RKCloud): its log, handed on to android.util.Log.
package com.calvodor.sdkbase;

import android.util.Log;

public class RKCloudLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
