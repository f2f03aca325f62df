/*
 * Edits one contact field of a user on a screen built in code from an input and a save button.
 * save sends the trimmed value, the user's puid and editType to the bind endpoint from a
 * background AsyncTask. The JSON answer is read back on the main thread. A result of 1 writes the
 * value into the UserInfo, stores it through LoginManager and finishes with RESULT_OK; any other
 * answer shows the server's errorMsg or a stock failure text. The button stays disabled while a
 * request runs, so repeated taps do not stack requests.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds or changes the user's email (editType 1) or phone (editType 2). The "args" extra holds
 * editType and the "userInfo" to edit; on the server's OK the user is saved and the screen
 * finishes with RESULT_OK.
 */
public class PersonEmailPhoneEditActivity extends AppCompatActivity {

    private int editType;
    private UserInfo userInfo;
    private EditText valueInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        // Any editType other than 1 is handled as phone, and a missing "args" or key also gives 2,
        // phone.
        editType = args == null ? 2 : args.getInt("editType", 2);
        userInfo = args == null ? null : (UserInfo) args.getSerializable("userInfo");
        if (userInfo == null) {
            // Falls back to the signed-in user when no userInfo was passed. Later lines
            // dereference userInfo, so one of the two must exist.
            userInfo = LoginManager.getInstance(this).getCurrentUser();
        }
        setTitle(editType == 1 ? R.string.edit_email : R.string.edit_phone);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        valueInput = new EditText(this);
        // Email gets a text input with the email-address variation; phone gets the phone keypad.
        valueInput.setInputType(editType == 1 ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
        valueInput.setText(editType == 1 ? userInfo.getEmail() : userInfo.getPhone());
        content.addView(valueInput);
        Button saveButton = new Button(this);
        saveButton.setText(R.string.edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(v);
            }
        });
        content.addView(saveButton);
        setContentView(content);
    }

    private void save(final View saveButton) {
        final String value = valueInput.getText().toString().trim();
        // An empty or all-blank value is not sent; focus moves back to the input instead.
        if (TextUtils.isEmpty(value)) {
            valueInput.requestFocus();
            return;
        }
        // Stays disabled until the answer arrives, and is enabled again in onPostExecute unless
        // the screen is finishing.
        saveButton.setEnabled(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                List<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("puid", userInfo.getPuid()));
                params.add(new BasicNameValuePair("type", String.valueOf(editType)));
                params.add(new BasicNameValuePair("value", value));
                // The response body comes back as a string; a null body is read below as a
                // failure.
                return FileDownloader.post(ApiUrls.getBindPhoneEmailUrl(), params);
            }

            @Override
            protected void onPostExecute(String body) {
                // If the screen is already finishing, the answer is dropped: nothing is saved and
                // no toast is shown.
                if (isFinishing()) {
                    return;
                }
                saveButton.setEnabled(true);
                JSONObject json = null;
                try {
                    // A body that is not JSON leaves json null, which is handled the same as a
                    // failed request.
                    json = body == null ? null : new JSONObject(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json == null || json.optInt("result") != 1) {
                    // A JSON answer without errorMsg gives an empty string, so the stock failure
                    // text is used in that case too.
                    String msg = json == null ? null : json.optString("errorMsg");
                    ToastUtils2.showToast(PersonEmailPhoneEditActivity.this,
                            TextUtils.isEmpty(msg) ? getString(R.string.edit_save_failed) : msg);
                    return;
                }
                if (editType == 1) {
                    userInfo.setEmail(value);
                } else {
                    userInfo.setPhone(value);
                }
                // The value has already been written into the passed UserInfo object, which is
                // then stored through updateUser.
                LoginManager.getInstance(PersonEmailPhoneEditActivity.this).updateUser(userInfo);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }.execute();
    }
}
