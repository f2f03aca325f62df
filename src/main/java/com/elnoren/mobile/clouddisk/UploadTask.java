package com.elnoren.mobile.clouddisk;

import android.content.Context;

import java.io.File;

/**
 * Uploads one file to the root folder ("0") of the user's cloud disk, the way
 * CloudFileUploadTask uploads into a chosen folder.
 */
public class UploadTask extends CloudFileUploadTask {

    public UploadTask(File file, Context ctx) {
        super(file, "0", ctx);
    }
}
