/*
 * Shows short and long toasts; every short-toast name funnels into showToast(Context,
 * CharSequence), and the resource-id variants look the string up first.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts. The callers use several names for the short toast.
 */
public class ToastUtils2 {

    public static void showToast(Context context, CharSequence text) {
        // A null context or text is ignored silently, so callers need not check either.
        if (context == null || text == null) {
            return;
        }
        // Uses the application context rather than the caller's, so no activity context is handed
        // to the toast.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showTextRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        // The null check comes first because getString needs the context; the text overload then
        // checks the looked-up string.
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void show(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showShort(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showLongToast(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        // Same null checks and application context as the short toast; only the duration differs.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /** Tells the user the network can't be reached. */
    public static void showNoNetwork(Context context) {
        showToast(context, "网络连接不可用，请检查网络");
    }
}
