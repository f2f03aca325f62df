/*
 * Uploads on an AsyncTask. doInBackground posts each path in turn as a multipart "files" part to a
 * URL resolved up front, and onPostExecute, on the main thread, passes the URL list or a fixed
 * failure message to the callback. The first picture that yields no URL stops the loop, so later
 * pictures are not sent and earlier ones are not reported.
 */
package com.elnoren.mobile.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads local pictures to the image server one by one, in the background, and hands back the
 * URLs of the uploaded pictures in the same order. One failed picture fails the whole upload.
 */
public class ImageUploader {

    public static void upload(Context context, final List<String> paths, final Callback callback) {
        // Resolved on the calling thread before the task starts, so the background loop needs only
        // the string.
        final String url = ApiUrls.getImageUploadUrl(context);
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                // An empty paths list gives an empty list and onSuccess.
                List<String> urls = new ArrayList<>();
                for (String path : paths) {
                    String imgUrl = uploadOne(url, path);
                    if (imgUrl == null) {
                        // Null tells onPostExecute to report failure instead of a partial list.
                        return null;
                    }
                    urls.add(imgUrl);
                }
                return urls;
            }

            @Override
            protected void onPostExecute(List<String> urls) {
                if (urls == null) {
                    callback.onFailure("图片上传失败");
                } else {
                    callback.onSuccess(urls);
                }
            }
        }.execute();
    }

    /** The server's URL of the uploaded picture, or null when the upload failed. */
    private static String uploadOne(String url, String path) {
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("files", new FileBody(new File(path)));
            String result = FileDownloader.post(url, entity);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            JSONArray data = json.optJSONArray("data");
            // Accepted only when result is 1 and data has at least one entry. The URL is the first
            // entry's imgUrl, and a missing imgUrl gives null, which counts as a failure.
            if (json.optInt("result") != 1 || data == null || data.length() == 0) {
                return null;
            }
            return data.optJSONObject(0).optString("imgUrl", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface Callback {
        void onSuccess(List<String> paths);

        void onFailure(String msg);
    }
}
