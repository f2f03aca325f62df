/*
 * Builds a unit label, name and password inputs, and a login button in code. login reads the
 * inputs and the accountType and inviteCode extras, disables the button, and runs
 * LoginResponseParser.buildLoginResult for unitInfo on a background thread. The result is then
 * handed to onLoginDone on the UI thread. On success, the returned user gets the typed password
 * and, if it has no code, the invite code. The user is saved with LoginManager, the returned unit
 * is made current, and the screen finishes with RESULT_OK. Any other outcome shows the result's
 * error and re-enables the button.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResponseParser;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ToastUtils2;

/**
 * Signs in to the unit an invite code belongs to ("unitInfo", account type "accountType"), so the
 * code "inviteCode" can be bound to the user; finishes with RESULT_OK once signed in.
 */
public class ValidInvitationCodeActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; when null, the label stays empty and login does nothing.
     */
    private UnitInfo unitInfo;
    private EditText nameInput;
    private EditText passwordInput;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitInfo = (UnitInfo) getIntent().getSerializableExtra("unitInfo");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView unitView = new TextView(this);
        unitView.setText(unitInfo == null ? "" : unitInfo.getName());
        root.addView(unitView);
        nameInput = new EditText(this);
        nameInput.setHint(R.string.valid_invite_username);
        root.addView(nameInput);
        passwordInput = new EditText(this);
        passwordInput.setHint(R.string.valid_invite_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordInput);
        loginButton = new Button(this);
        loginButton.setText(R.string.valid_invite_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        root.addView(loginButton);
        setContentView(root);
    }

    private void login() {
        final String name = nameInput.getText().toString().trim();
        // Unlike the name, the password is not trimmed, so leading or trailing spaces in it are
        // kept.
        final String password = passwordInput.getText().toString();
        // An empty name, an empty password or no unit returns without any message.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password) || unitInfo == null) {
            return;
        }
        final int accountType = getIntent().getIntExtra("accountType", 0);
        final String inviteCode = getIntent().getStringExtra("inviteCode");
        // Stays disabled until onLoginDone, so only one login runs at a time from this screen.
        loginButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                UserInfo user = new UserInfo();
                user.setName(name);
                user.setPassword(password);
                // Declared final so the UI-thread runnable below can read it.
                final LoginResult result = new LoginResponseParser().buildLoginResult(unitInfo, user, accountType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginDone(result, password, inviteCode);
                    }
                });
            }
        }.start();
    }

    private void onLoginDone(LoginResult result, String password, String inviteCode) {
        // A result for a screen that is already closing is dropped.
        if (isFinishing()) {
            return;
        }
        loginButton.setEnabled(true);
        if (result.getResult() == 1 && result.getUserInfo() != null) {
            UserInfo user = result.getUserInfo();
            // The typed password is put back on the returned user before it is saved.
            user.setPassword(password);
            // A code the server already set on the user is kept; the extra only fills in an empty
            // one.
            if (TextUtils.isEmpty(user.getInvitecode())) {
                user.setInvitecode(inviteCode);
            }
            LoginManager loginManager = LoginManager.getInstance(this);
            loginManager.saveUser(user);
            // The current unit is taken from the result, not from the unitInfo extra.
            loginManager.setCurrentUnit(result.getUnitInfo());
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtils2.showText(this, result.getErrorMsg());
        }
    }
}
