package com.elnoren.mobile.push;

import android.util.Log;

import com.gartetor.task.TaskCallback;

/**
 * Logs which user the push binding went to after a login.
 */
public class PushBindCallback extends TaskCallback {

    @Override
    public void onPostExecute(Object result) {
        // String concatenation prints a null result as "null".
        Log.d("PushBindCallback", "push bound to user: " + result);
    }
}
