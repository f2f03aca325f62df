package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TDataList;

/**
 * Builds the failed result a task hands back when its request could not be made or read.
 */
public class ResultHelper {

    /**
     * A result 0 carrying message, or, with no message, the exception's message (or a generic
     * network error text).
     */
    public static <T> TDataList<T> errorResult(Context context, Exception e, String message) {
        TDataList<T> data = new TDataList<>();
        data.setResult(0);
        // A given message wins, even an empty one. The exception's text is used only when message
        // is null.
        if (message == null) {
            message = e != null && e.getMessage() != null ? e.getMessage() : "网络请求失败";
        }
        data.setErrorMsg(message);
        return data;
    }
}
