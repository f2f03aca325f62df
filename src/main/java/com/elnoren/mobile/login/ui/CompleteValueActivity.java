/*
 * Builds a title, an input and a submit button in code. On submit, the value is trimmed and a
 * completeInviteValue URL is built with the uid, invite code, account type and value. The button
 * is disabled and the URL is fetched on a background thread. The parsed JSON is handed back to the
 * UI thread in onSubmitted: a result of 1 finishes with RESULT_OK, and anything else re-enables
 * the button and shows the server's errorMsg.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

/**
 * Asks for the one value a unit needs before its invite code "inviteCode" is bound (described by
 * "title", input hint "hint") and sends it; finishes with RESULT_OK once the server accepts it.
 */
public class CompleteValueActivity extends AppCompatActivity {

    private EditText valueInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        valueInput = new EditText(this);
        valueInput.setHint(getIntent().getStringExtra("hint"));
        root.addView(valueInput);
        submitButton = new Button(this);
        submitButton.setText(R.string.complete_value_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submitButton);
        setContentView(root);
    }

    private void submit() {
        String value = valueInput.getText().toString().trim();
        // Blank or whitespace-only input is not sent; focus returns to the field instead.
        if (TextUtils.isEmpty(value)) {
            valueInput.requestFocus();
            return;
        }
        // The invite code and the value go through Uri.encode, so characters such as spaces or &
        // cannot break the query string.
        final String url = ApiUrls.buildUrl("completeInviteValue", "uid", ApiUrls.getUid(this),
                "invitecode", Uri.encode(getIntent().getStringExtra("inviteCode")),
                "accountType", getIntent().getIntExtra("accountType", 0), "value", Uri.encode(value));
        // Stays disabled until onSubmitted runs, so a second tap cannot start a parallel request.
        submitButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                JSONObject json = null;
                // A null body, a network failure or invalid JSON all leave json null, which
                // onSubmitted treats as a failed submit.
                try {
                    String body = FileDownloader.getString(url);
                    json = body == null ? null : new JSONObject(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject answer = json;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitted(answer);
                    }
                });
            }
        }.start();
    }

    private void onSubmitted(JSONObject json) {
        // The thread can finish after the user has left; a finishing screen ignores the answer.
        if (isFinishing()) {
            return;
        }
        submitButton.setEnabled(true);
        if (json != null && json.optInt("result") == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Without JSON an empty text is shown; otherwise errorMsg is shown, which optString
            // returns as empty when the key is absent.
            ToastUtils2.showText(this, json == null ? "" : json.optString("errorMsg"));
        }
    }
}
