/*
 * Builds an invite code input with an OK button and, unless mustBindHome is 1, a skip button. With
 * mustBindHome set to 1, back is ignored as well. OK runs InviteCodeValidateTask with the trimmed
 * code. On a result of 1, the callback stores the code on the current user through LoginManager,
 * shows the server's success text if there is one, and finishes with RESULT_OK. Any other result
 * shows the server's error, or the invitation_code_invalid string when there is none.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.InviteCodeValidateTask;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.ToastUtils2;

/**
 * Asks for the unit invite code and checks it with the server; finishes with RESULT_OK once the
 * code is accepted. With "mustBindHome" 1 the code cannot be skipped.
 */
public class InvitationCodeActivity extends AppCompatActivity {

    private EditText codeInput;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(this);
        codeInput.setHint(R.string.invitation_code_hint);
        root.addView(codeInput);
        okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        root.addView(okButton);
        // Any value other than 1, including an absent extra, allows skipping. Skipping finishes
        // without setting a result, so the caller receives RESULT_CANCELED.
        if (getIntent().getIntExtra("mustBindHome", 0) != 1) {
            Button skipButton = new Button(this);
            skipButton.setText(R.string.bind_unit_skip);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            root.addView(skipButton);
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // When binding is required, back is ignored, in line with the skip button not being shown.
        if (getIntent().getIntExtra("mustBindHome", 0) != 1) {
            super.onBackPressed();
        }
    }

    private void validate() {
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeInput.requestFocus();
            return;
        }
        InviteCodeValidateTask task = new InviteCodeValidateTask(this);
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Re-enabled in onPostExecute, so the same code cannot be sent twice while a check
                // is running.
                okButton.setEnabled(false);
            }

            @Override
            public void onPostExecute(Object result) {
                // A result that arrives after the screen has closed is dropped.
                if (isFinishing()) {
                    return;
                }
                okButton.setEnabled(true);
                TMsgNew tmsg = (TMsgNew) result;
                if (tmsg.getResult() == 1) {
                    // The validated code is written to the stored current user before finishing,
                    // so later reads of getInvitecode return it.
                    LoginManager loginManager = LoginManager.getInstance(InvitationCodeActivity.this);
                    UserInfo user = loginManager.getCurrentUser();
                    user.setInvitecode(code);
                    loginManager.updateUser(user);
                    if (!TextUtils.isEmpty(tmsg.getMsgOk())) {
                        ToastUtils2.showText(InvitationCodeActivity.this, tmsg.getMsgOk());
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(InvitationCodeActivity.this,
                            TextUtils.isEmpty(tmsg.getErrorMsg())
                                    ? getString(R.string.invitation_code_invalid)
                                    : tmsg.getErrorMsg());
                }
            }
        });
        task.execute(code);
    }
}
