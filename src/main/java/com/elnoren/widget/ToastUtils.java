package com.elnoren.widget;

import android.content.Context;

import com.gartetor.util.ToastUtils2;

/**
 * The book reader's name for the app's short toast.
 */
public class ToastUtils {

    /**
     * Reader code calls this name; the toast itself comes from ToastUtils2.
     */
    public static void showShortToast(Context context, String text) {
        ToastUtils2.showShort(context, text);
    }
}
