package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick cloud files in CloudFileListActivity and hands them to one listener: the
 * cloud list passes its final selection to cacheSelection when it finishes. A second select
 * before that replaces the first caller's listener.
 */
public class CloudSelector {
    /**
     * Static: holds the listener and everything it references until cacheSelection runs or select
     * is called again.
     */
    private static OnSelectListener listener;

    private CloudSelector() {
    }

    public static void select(Context context, int editMode, int cloudType, int folderEnable,
                              ArrayList<String> supports, OnSelectListener l) {
        listener = l;
        Intent intent = new Intent(context, CloudFileListActivity.class);
        intent.putExtra("editMode", editMode);
        // CloudFragment reads the cloud type under the empty key.
        intent.putExtra("", cloudType);
        intent.putExtra("folderEnable", folderEnable);
        // At most 10 files can be chosen.
        intent.putExtra("maxSelect", 10);
        intent.putStringArrayListExtra("supports", supports);
        // Without an Activity there is no task to join, and startActivity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Delivers a finished selection to the pending listener, if any, once. */
    public static void cacheSelection(List<CloudDiskFile1> selectedFiles) {
        // Runs only for the listener of the latest select.
        if (listener != null) {
            listener.onSelected(selectedFiles);
        }
        // Cleared even when no listener was set, so a second cacheSelection reaches nobody.
        listener = null;
    }

    public interface OnSelectListener {
        void onSelected(List<CloudDiskFile1> cloudList);
    }
}
