/*
 * Starts one background thread that posts each picked file in turn as a multipart "file" part to
 * the upload URL and parses each reply as a JSON object; the URL is built once on the main thread.
 * Replies collect in the order of the paths. A file whose post or parse throws is logged and
 * skipped, so the array can be shorter than the list, or empty. The result is always RESULT_OK,
 * and setResult and finish are called back on the UI thread.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads pictures ("paths") to the server (uploadFile, type image) while it shows a progress
 * wheel, then answers RESULT_OK with the server's answers, a JSON list, under "images". A picture
 * that fails is left out.
 */
public class ImageUploadActivity extends Activity {

    public static Intent createIntent(Context context, ArrayList<String> paths) {
        return new Intent(context, ImageUploadActivity.class).putStringArrayListExtra("paths", paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare ProgressBar is the whole layout, and it spins until finish.
        setContentView(new ProgressBar(this));
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        final String url = ApiUrls.buildUrl("uploadFile", "uid", ApiUrls.getUid(this), "type", "image");
        new Thread() {
            @Override
            public void run() {
                final JSONArray uploaded = new JSONArray();
                for (String path : paths) {
                    try {
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("file", new FileBody(new File(path)));
                        uploaded.put(new JSONObject(FileDownloader.post(url, entity)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The extra is set even when every upload fails; in that case it holds
                        // "[]".
                        setResult(RESULT_OK, new Intent().putExtra("images", uploaded.toString()));
                        finish();
                    }
                });
            }
        }.start();
    }
}
