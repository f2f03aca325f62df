/*
 * Bridges to the system camera. startCameraWithConfig opens this screen for a result; onCreate
 * shows the config's disabled tip, if one is set, and launches ACTION_IMAGE_CAPTURE.
 * onActivityResult saves the returned bitmap as a JPEG in the app cache folder and sends its path
 * back under "data" in a JCameraResult with RESULT_OK. Any other outcome finishes with no result
 * set.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Takes a photo with the device camera app and returns it as a {@link JCameraResult} (optMode 1,
 * one image path) in the "data" extra. The config's disabled tip, if any, is shown first.
 */
public class JCameraActivity extends Activity {

    private static final String EXTRA_CONFIG = "config";
    private static final int REQUEST_CAPTURE = 1;

    public static void startCameraWithConfig(Activity activity, JCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera request is already under way, so it is not started a
        // second time; its result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        JCameraConfig config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        if (config != null && !TextUtils.isEmpty(config.getDisabledTip())) {
            Toast.makeText(this, config.getDisabledTip(), Toast.LENGTH_SHORT).show();
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, the screen closes at once.
        if (capture.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail in the "data"
        // extra, and that thumbnail is what gets saved.
        Bitmap photo = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        if (resultCode == RESULT_OK && photo != null) {
            // The file goes to getCacheDir at JPEG quality 90 of 100, and the system may clear
            // that folder.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                JCameraResult result = new JCameraResult(1, Collections.singletonList(Uri.parse(file.getAbsolutePath())), null);
                setResult(RESULT_OK, new Intent().putExtra("data", result));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
