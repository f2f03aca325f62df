/*
 * Sends each path on a background AsyncTask through one OkHttpClient, as a multipart form with the
 * file under qqfile plus fixed bucketName and source fields, and parses each accepted JSON reply
 * into a FileRelation. A reply counts only when HTTP succeeds, a body is present and its succ flag
 * is true. The first refusal or exception ends the loop. The task's error field carries the
 * message from doInBackground to onPostExecute, which calls exactly one callback method on the
 * main thread.
 */
package com.elnoren.mobile.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.bean.FileRelation;
import com.gartetor.common.JsonParser;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads local files one after another to the small-file endpoint and reports the stored files
 * in the order of the paths, or the first failure.
 */
public class SmallFileUploader {

    public interface UploadCallback {
        void onUploadSuccess(List<FileRelation> files);

        void onUploadFailed(String errorMessage);
    }

    public static void uploadFiles(Context context, final List<String> paths, final UploadCallback callback) {
        new AsyncTask<Void, Void, List<FileRelation>>() {
            // Written on the background thread just before each null return. AsyncTask runs
            // onPostExecute after doInBackground, so a null result always has its message.
            private String error;

            @Override
            protected List<FileRelation> doInBackground(Void... voids) {
                // One client serves every file in the loop.
                OkHttpClient client = new OkHttpClient();
                List<FileRelation> files = new ArrayList<>();
                try {
                    for (String path : paths) {
                        File file = new File(path);
                        RequestBody body = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("qqfile", file.getName(),
                                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                                .addFormDataPart("bucketName", "smallfiles")
                                .addFormDataPart("source", "SOOC")
                                .build();
                        Request request = new Request.Builder().url(ApiUrls.getSmallFileUploadUrl()).post(body).build();
                        Response response = client.newCall(request).execute();
                        // The body is read once into a string; the same string is both checked for
                        // succ and parsed below.
                        String json = response.body() == null ? null : response.body().string();
                        // Example: HTTP 200 with succ false fails with that file's name, and no
                        // later file is sent.
                        if (!response.isSuccessful() || json == null || !new JSONObject(json).optBoolean("succ")) {
                            error = "上传失败: " + file.getName();
                            return null;
                        }
                        files.add(JsonParser.getInstance().fromJson(json, FileRelation.class));
                    }
                } catch (Exception e) {
                    error = "上传失败，请检查网络";
                    return null;
                }
                // An empty paths list gives an empty list and onUploadSuccess.
                return files;
            }

            @Override
            protected void onPostExecute(List<FileRelation> files) {
                if (files == null) {
                    callback.onUploadFailed(error);
                } else {
                    callback.onUploadSuccess(files);
                }
            }
        }.execute();
    }
}
