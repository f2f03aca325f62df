/*
 * Runs the phone-code login. sendCode asks the server to text a code, and login posts the phone
 * number and code to the passport login in the background. On a type 1 answer, login hands the
 * returned URL to the bound AccountService. The service reports the outcome through loginCallback,
 * which either finishes the activity with RESULT_OK or shows the error. The service is bound when
 * the view is created and the callback is registered once it connects; both are undone in
 * onDestroyView. The URL only goes to the service after accountService has been set by the
 * connection.
 */
package com.elnoren.mobile.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Login with a phone number and the code the server texts to it: the passport login with
 * loginType 2, then the returned URL goes to AccountService like the password login does.
 */
public class LoginByPhoneFragment extends BaseFragment {

    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Stays null until onServiceConnected runs. It is set by casting the returned binder, so it is
     * the service's own binder object.
     */
    private AccountService.AccountBinder accountService;

    public static LoginByPhoneFragment newInstance() {
        return new LoginByPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // onDestroyView.
        getActivity().bindService(new Intent(getActivity(), AccountService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        phoneInput = new EditText(getContext());
        phoneInput.setHint(R.string.login_phone_hint);
        // TYPE_CLASS_PHONE brings up the phone number keypad.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput);
        codeInput = new EditText(getContext());
        codeInput.setHint(R.string.login_code_hint);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(codeInput);
        Button sendCodeButton = new Button(getContext());
        sendCodeButton.setText(R.string.login_send_code);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        root.addView(sendCodeButton);
        Button loginButton = new Button(getContext());
        loginButton.setText(R.string.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        root.addView(loginButton);
        return root;
    }

    private void sendCode() {
        final String phone = phoneInput.getText().toString().trim();
        // An empty phone number sends no request; focus moves to the field instead.
        if (TextUtils.isEmpty(phone)) {
            phoneInput.requestFocus();
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs off the main thread. The body is only checked for null, so any non-null
                // answer counts as sent and shows nothing.
                return FileDownloader.getString(ApiUrls.getSendLoginCodeUrl(phone));
            }

            @Override
            protected void onPostExecute(String body) {
                // Nothing is shown once isFinishing() reports true, since the request can outlive
                // the screen.
                if (!isFinishing() && body == null) {
                    ToastUtils2.showToast(getActivity(), R.string.login_send_code_failed);
                }
            }
        }.execute();
    }

    private void login() {
        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        // Focus goes to the first empty field: the phone field if it is empty, otherwise the code
        // field.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            (TextUtils.isEmpty(phone) ? phoneInput : codeInput).requestFocus();
            return;
        }
        hideSoftInput();
        new AsyncTask<Void, Void, PassportLoginResult>() {
            @Override
            protected PassportLoginResult doInBackground(Void... voids) {
                // uname carries the phone number and code the texted code; loginType 2 and
                // roleSelect true are sent as fixed values.
                List<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("uname", phone));
                params.add(new BasicNameValuePair("code", code));
                params.add(new BasicNameValuePair("loginType", "2"));
                params.add(new BasicNameValuePair("roleSelect", "true"));
                String body = FileDownloader.post(ApiUrls.getPassportLoginUrl(), params);
                // A null body, meaning the request failed, gives a null result, which is handled
                // as an error below.
                return body == null ? null
                        : JsonParser.getInstance().fromJson(body, PassportLoginResult.class);
            }

            @Override
            protected void onPostExecute(PassportLoginResult result) {
                if (isFinishing()) {
                    return;
                }
                // Only status true with type 1 goes on to the service. For example, status true
                // with type 3 shows mes, or loginerror when mes is empty, just like a failed
                // login.
                if (result == null || !result.isStatus() || result.getType() != 1) {
                    String msg = result == null ? null : result.getMes();
                    ToastUtils2.showToast(getActivity(),
                            TextUtils.isEmpty(msg) ? getString(R.string.loginerror) : msg);
                } else if (accountService != null) {
                    // Nothing comes back from this call; success or failure arrives later through
                    // loginCallback.
                    accountService.loginWithUrl(getActivity(), result.getUrl(), 0);
                }
            }
        }.execute();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered only here, after the binding has connected.
            accountService = (AccountService.AccountBinder) service;
            accountService.addLoginCallback(loginCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
            if (isFinishing()) {
                return;
            }
            // RESULT_OK goes back to an activity that opened the login screen with
            // startActivityForResult.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onLoginError(LoginResult result) {
            if (isFinishing()) {
                return;
            }
            // The server's errorMsg is shown when present, and the loginerror string otherwise.
            String msg = result == null ? null : result.getErrorMsg();
            ToastUtils2.showToast(getActivity(),
                    TextUtils.isEmpty(msg) ? getString(R.string.loginerror) : msg);
        }
    };

    @Override
    public void onDestroyView() {
        // The callback is removed before unbinding, so the service stops calling into this
        // destroyed view.
        if (accountService != null) {
            accountService.removeLoginCallback(loginCallback);
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroyView();
    }
}
