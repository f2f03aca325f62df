/*
 * Pops up a course reply's message in a dialog whose only button is OK.
 */
package com.elnoren.fanya.common;

import android.app.Activity;
import android.content.Context;

import com.elnoren.core.widget.ConfirmDialog;

import org.json.JSONObject;

/**
 * Shows the message of a course reply that carries an errorCode (see CourseApi.CourseCallback).
 */
public class CourseDialogHelper {

    public static void showDialog(Context context, JSONObject json, boolean success) {
        // A finishing Activity can no longer host a dialog, so it is skipped like a null context
        // or a null reply.
        if (context == null || json == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // errorMsg wins; without it msg is used, and with neither the message is empty.
        String message = json.optString("errorMsg", json.optString("msg"));
        new ConfirmDialog(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
