package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.AppBaseActivity;

/**
 * Takes the chosen video ("video_path") and hands it back as "videoPath". The platform has no
 * video compressor, so the video goes on at its own size (the pickers already refuse files over
 * 200 MB).
 */
public class CompressActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        // A missing "video_path" comes back as a null "videoPath", still with RESULT_OK.
        data.putExtra("videoPath", getIntent().getStringExtra("video_path"));
        setResult(RESULT_OK, data);
        finish();
    }
}
