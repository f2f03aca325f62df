/*
 * Builds its views in code from the intent's extras, loads the picture with Glide, and on OK
 * checks the typed code with the server on a worker thread before acting on the answer on the UI
 * thread.
 */
package com.elnoren.fanya.aphone.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

/**
 * The verification code the server asks for before it takes more video progress: its
 * "description", the code picture "imgUrl", and the form "path" the code is sent to under "name".
 * A code the server accepts ({"status":true}) closes the screen with RESULT_OK.
 */
public class VerifyCodeActivity extends BaseActivity2 implements View.OnClickListener {
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(this);
        description.setText(getIntent().getStringExtra("description"));
        root.addView(description);
        ImageView image = new ImageView(this);
        // Height 120 is in raw pixels, not scaled by density; width follows the image.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 120));
        Glide.with(this).load(getIntent().getStringExtra("imgUrl")).into(image);
        codeView = new EditText(this);
        root.addView(codeView);
        Button ok = new Button(this);
        ok.setText(com.elnoren.mobile.R.string.ok);
        ok.setOnClickListener(this);
        root.addView(ok);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        final String code = codeView.getText().toString().trim();
        // An empty or all-space entry sends nothing and shows no message.
        if (code.isEmpty()) {
            return;
        }
        // The form path is on the course server: "/verify" or "verify".
        final String url = ApiUrls.buildUrl(getIntent().getStringExtra("path").replaceFirst("^/", ""),
                getIntent().getStringExtra("name"), Uri.encode(code));
        // The request runs off the UI thread; each tap with a code starts its own thread and
        // request.
        new Thread() {
            @Override
            public void run() {
                // status stays false on any exception, a null body, or a JSON answer without a
                // true "status", so all of these count as a wrong code.
                boolean status = false;
                try {
                    String body = FileDownloader.getString(url);
                    status = body != null && new JSONObject(body).optBoolean("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied to a final local so the UI runnable can read it.
                final boolean accepted = status;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accepted) {
                            // RESULT_OK lets the starting screen go on; a rejected code leaves
                            // this screen open with a toast so the user can retry.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils2.showText(VerifyCodeActivity.this, getString(com.elnoren.mobile.R.string.verify_code_wrong));
                        }
                    }
                });
            }
        }.start();
    }
}
