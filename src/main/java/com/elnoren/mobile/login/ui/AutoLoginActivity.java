/*
 * Builds a plain progress screen, binds AccountService and, once connected, registers a login
 * callback and starts one of three paths from the intent extras: a URL login, a stored-user login,
 * or waiting on a login already pending for the account type. The callback finishes the screen
 * with RESULT_OK on success, or with RESULT_CANCELED and a toast on error. onDestroy removes the
 * callback and unbinds. finishWith keeps a late result from touching a screen that is already
 * closing.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ToastUtils2;

/**
 * Logs in without the login form and shows "loadingMsg" meanwhile: through "loginUrl", with the
 * stored "userInfo"/"unitInfo", or, with neither, by waiting for the login of "accountType" that
 * is already running. Finishes with RESULT_OK on success.
 */
public class AutoLoginActivity extends AppCompatActivity {

    /**
     * Set only in onServiceConnected and null while unbound; onDestroy uses that null to decide
     * whether to unregister and unbind.
     */
    private AccountService.AccountBinder accountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(this));
        TextView messageText = new TextView(this);
        String loadingMsg = getIntent().getStringExtra("loadingMsg");
        // An empty or absent extra falls back to the logining string resource.
        messageText.setText(TextUtils.isEmpty(loadingMsg) ? getString(R.string.logining) : loadingMsg);
        content.addView(messageText);
        setContentView(content);
        bindService(new Intent(this, AccountService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            accountService = (AccountService.AccountBinder) service;
            // Registered before startLogin, so events from the login started on the next line are
            // delivered here.
            accountService.addLoginCallback(loginCallback);
            startLogin();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void startLogin() {
        Intent intent = getIntent();
        int accountType = intent.getIntExtra("accountType", 0);
        String loginUrl = intent.getStringExtra("loginUrl");
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
        // loginUrl takes priority over userInfo. With neither, the screen stays open only if a
        // login for accountType is pending, and that login's result then arrives through
        // loginCallback.
        if (!TextUtils.isEmpty(loginUrl)) {
            accountService.loginWithUrl(this, loginUrl, accountType);
        } else if (userInfo != null) {
            // An absent unitInfo extra is passed on as null; the last argument is passed as 0.
            accountService.login(this, (UnitInfo) intent.getSerializableExtra("unitInfo"),
                    userInfo, 0);
        } else if (!accountService.isLoginPending(accountType)) {
            finishWith(Activity.RESULT_CANCELED);
        }
    }

    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
            finishWith(Activity.RESULT_OK);
        }

        @Override
        public void onLoginError(LoginResult result) {
            String msg = result == null ? null : result.getErrorMsg();
            ToastUtils2.showToast(AutoLoginActivity.this,
                    TextUtils.isEmpty(msg) ? getString(R.string.auto_login_faild) : msg);
            finishWith(Activity.RESULT_CANCELED);
        }
    };

    private void finishWith(int resultCode) {
        // Success and error can both arrive; once finish has run, a later call keeps the first
        // result code instead of overwriting it.
        if (isFinishing()) {
            return;
        }
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (accountService != null) {
            accountService.removeLoginCallback(loginCallback);
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
