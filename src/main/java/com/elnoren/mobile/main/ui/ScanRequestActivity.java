/*
 * Sends one background request to the subclass's URL as soon as the screen is created. The raw
 * answer is posted to the main thread, which hides the loading view and writes a message.
 * getRequestUrl runs inside this onCreate, so a subclass can rely only on state that exists before
 * its own onCreate continues after super, such as the intent.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.Result;

import org.json.JSONObject;

/**
 * Base of the screens a scanned code leads to: sends the code to the server and shows the
 * server's answer ({"result":1|0,"msg":...}). A success sets RESULT_OK.
 */
public abstract class ScanRequestActivity extends Activity {
    private TextView tvMessage;
    private View loadingView;

    /** The server address that takes the scanned code. */
    protected abstract String getRequestUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_request);
        tvMessage = findViewById(R.id.tvScanMessage);
        loadingView = findViewById(R.id.viewLoading);
        Bundle args = new Bundle();
        args.putString("apiUrl", getRequestUrl());
        // The completion callback runs on the worker thread, and views may only be touched on the
        // main thread, so the answer is posted through this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        DataLoadThread thread = new DataLoadThread(getApplicationContext(), 0, args);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean hasLoadNext, int loadType, final Result result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAnswer(result.getRawData());
                    }
                });
            }
        });
        thread.start();
    }

    private void showAnswer(String rawData) {
        // The answer can arrive after the user has left; then the views are not updated.
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        JSONObject json = null;
        try {
            // A null body gives a null object, and so does a body that is not JSON; both show the
            // failure text.
            json = rawData == null ? null : new JSONObject(rawData);
        } catch (Exception e) {
            // Not JSON: shown as a failed request.
        }
        if (json == null) {
            tvMessage.setText(R.string.scan_request_failed);
            return;
        }
        // optInt gives 0 for a missing "result", so a missing field counts as a failure. optString
        // gives "" for a missing "msg", which selects the default text: {"result":1} shows the
        // done string, {"result":0,"msg":"x"} shows x.
        boolean success = json.optInt("result") == 1;
        String msg = json.optString("msg");
        tvMessage.setText(msg.isEmpty() ? getString(success ? R.string.scan_request_done : R.string.scan_request_failed) : msg);
        if (success) {
            // Only success sets a result; otherwise the caller gets the default RESULT_CANCELED.
            setResult(RESULT_OK);
        }
    }
}
