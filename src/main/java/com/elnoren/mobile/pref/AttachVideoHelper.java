package com.elnoren.mobile.pref;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.util.ToastUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for attachments: encoding a local file for a form field and deleting files; and
 * the video attachment of the editors: picking a video, turning it into an attachment, and the
 * tips shown while a video upload runs (the "UPLOADTASKSTATE" preference).
 */
public class AttachVideoHelper {

    /** Request code the picked video comes back under (the editors' onActivityResult). */
    public static final int REQUEST_PICK_VIDEO = 65331;

    public static void pickVideo(Activity activity) {
        // GET_CONTENT lets any app that offers videos answer, so the result may be a content uri
        // rather than a file uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // 65331 stays below 65536, within the 16 bits FragmentActivity allows for request codes.
        activity.startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    public static void showUploadingTip(Activity activity, View anchor) {
        ToastUtils2.showText(activity, "视频上传中,请稍后...");
    }

    public static void showUploading(Activity activity, View anchor) {
        showUploadingTip(activity, anchor);
    }

    /** Asks whether to stop the running upload; stopping clears the flag and closes the screen. */
    public static void showStopUploadDialog(final Activity activity, View anchor) {
        new ConfirmDialog(activity).setMessage("视频正在上传，确定停止上传并退出吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the screen finishes, so the stored state no
                        // longer says an upload is running.
                        PrefsUtil.put(activity, "UPLOADTASKSTATE", false);
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Makes a video attachment of the picked file: its path, name and size. Reports an error
     * when the uri names no readable file.
     */
    public static void parseFromUri(Activity activity, Uri uri, ResultCallback callback, View anchor, boolean checkSize) {
        if (uri == null) {
            callback.onError("选择视频失败");
            return;
        }
        // A file uri carries its path; any other uri is looked up through the content resolver.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
        // The name starts as the last path segment and is replaced by the provider's display name
        // when it gives one.
        String name = uri.getLastPathSegment();
        long size = 0;
        if (path == null) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndex gives -1 for a missing column. A provider without DATA
                        // leaves path null, which ends in the not-found error below.
                        int i = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        path = i >= 0 ? cursor.getString(i) : null;
                        i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        name = i >= 0 ? cursor.getString(i) : name;
                        i = cursor.getColumnIndex(OpenableColumns.SIZE);
                        // 0 means the size is unknown; the file length is used instead.
                        size = i >= 0 ? cursor.getLong(i) : 0;
                    }
                } finally {
                    // The cursor is closed even when a read throws.
                    cursor.close();
                }
            }
        }
        // A path given by the provider may point to a file that no longer exists, so it is checked
        // before use.
        if (path == null || !new File(path).exists()) {
            callback.onError("找不到视频文件");
            return;
        }
        File file = new File(path);
        AttVideo video = new AttVideo();
        video.setFile_path(path);
        video.setFileTitle(name != null ? name : file.getName());
        video.setFileLength(size > 0 ? size : file.length());
        // The creation time is the moment of picking, in ms.
        video.setCreateTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_VIDEO);
        attachment.setAtt_video(video);
        callback.onResult(attachment);
    }

    public interface ResultCallback {
        void onResult(Attachment attachment);

        void onError(String errorMsg);
    }

    /**
     * The file's bytes as a Base64 string (no line breaks), to be sent as a plain form field;
     * null when the file can't be read.
     */
    public static String encodeFile(String path) {
        // The whole file is held in memory twice: as raw bytes, then as text a third larger. A 3
        // MB file becomes a 4 MB string.
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // NO_WRAP leaves out the line breaks encodeToString would otherwise insert every 76
            // characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        // Children go first because a folder that is not empty can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result of delete is ignored, so a failure goes unreported.
        file.delete();
    }
}
