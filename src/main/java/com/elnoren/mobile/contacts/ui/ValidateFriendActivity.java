/*
 * Shows a confirm prompt for following or unfollowing one person, then on tap sends the request on
 * a background task. The starters only fill the "uid", "puid" and "add" extras, which onCreate
 * reads back; sendRequest builds the server URL from them. The local ContactManager is updated
 * only after the server reports result 1, and the activity then finishes with RESULT_OK; any
 * failure shows a toast and finishes without setting a result.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

/**
 * Asks the user to confirm following ("add") or unfollowing a person, sends it to the server and
 * returns RESULT_OK when the server accepted it. The person is given by uid, puid or both.
 */
public class ValidateFriendActivity extends AppBaseActivity {

    private String uid;
    private String puid;
    private boolean add;

    public static void startByUid(Activity activity, int requestCode, String uid, boolean add) {
        start(activity, requestCode, uid, null, add);
    }

    /** By uid, for a person already followed (friend) or not: the request unfollows or follows. */
    public static void startByFollowState(Activity activity, int requestCode, String uid, boolean friend) {
        start(activity, requestCode, uid, null, !friend);
    }

    public static void startByPuid(Activity activity, int requestCode, String puid, boolean add) {
        start(activity, requestCode, null, puid, add);
    }

    public static void start(Activity activity, int requestCode, String uid, String puid, boolean add) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        intent.putExtra("add", add);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        puid = getIntent().getStringExtra("puid");
        // With no "add" extra the request is a follow.
        add = getIntent().getBooleanExtra("add", true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText(add ? R.string.contacts_follow_confirm : R.string.contacts_unfollow_confirm);
        layout.addView(message);
        final Button confirm = new Button(this);
        confirm.setText(R.string.contacts_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending so a second tap cannot start a second request.
                confirm.setEnabled(false);
                sendRequest();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    private void sendRequest() {
        // The action is chosen by add; a missing uid or puid is sent as an empty string.
        final String url = ApiUrls.buildUrl(add ? "addFriend" : "removeFriend", "uid", ApiUrls.getUid(this),
                "touid", uid == null ? "" : uid, "topuid", puid == null ? "" : puid);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                String body = FileDownloader.getString(url);
                try {
                    // Success needs a body that parses as JSON with result equal to 1; a missing
                    // result reads as 0 and counts as failure.
                    if (body == null || new JSONObject(body).optInt("result") != 1) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                // The local cache is changed here, on the background thread, and only after the
                // server accepted.
                ContactManager manager = ContactManager.getInstance(ValidateFriendActivity.this);
                // A follow by puid alone makes no local change.
                if (add && uid != null) {
                    manager.updateFriend(uid, false);
                } else if (!add) {
                    // Unfollow passes both ids, either of which may be null.
                    manager.removeFriend(uid, puid);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ValidateFriendActivity.this, R.string.contacts_request_failed, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }
}
