/*
 * Runs a password sign-in screen: it posts the entered account and password as a multipart form to
 * the passport login URL through a DataLoader, then routes the parsed PassportLoginResult by its
 * type to the bound AccountService, a web viewer or a unit-binding dialog. Alongside, it binds
 * AccountService and registers a LoginCallback, whose start, error and success events drive the
 * loading overlay and, on success, end the activity with RESULT_OK. Up to three recent accounts
 * are kept newest first as a JSON list in preferences, and the newest one fills the account field
 * once the activity exists. The other links open web pages or swap in sibling fragments of
 * LoginActivity.
 */
package com.elnoren.mobile.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.api.WebUrls;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LoginFragment extends BaseFragment {

    /**
     * Single-account preference key; loadAccounts moves any non-empty value stored under it into
     * the list under accountsKey and then removes it.
     */
    private static final String accountKey = "user_account";
    /**
     * Preference key for a JSON array of at most three accounts, most recent first.
     */
    private static final String accountsKey = "user_accounts";

    /**
     * Loader id shared by startPassportLogin, loaderCompleteListener and LoginLoaderCallbacks;
     * each of them checks against it before acting.
     */
    private static final int loaderId = 4097;

    private TextView leftText;
    private TextView rightText;
    private EditText accountInput;
    private ImageView clearAccountButton;
    private EditText passwordInput;
    private TextView forgetPasswordText;
    private Button loginButton;
    private TextView signUpText;
    private TextView loginByPhoneText;
    private TextView loginByText;
    private View loadingView;

    /**
     * Null until onServiceConnected runs, so handleLoginResult skips the type 1 path and
     * onDestroyView skips cleanup while no connection has arrived.
     */
    private AccountService.AccountBinder accountService;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binder arrives later, asynchronously,
     * through serviceConnection.
     */
    private void bindAccountService() {
        Intent intent = new Intent(getActivity(), AccountService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding starts before inflation, but the login callback is registered only once the
        // connection delivers the binder.
        bindAccountService();
        View rootView = inflater.inflate(R.layout.fragment_login2, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        leftText = (TextView) rootView.findViewById(R.id.tv_left);
        leftText.setOnClickListener(clickListener);
        rightText = (TextView) rootView.findViewById(R.id.tv_right);
        rightText.setOnClickListener(clickListener);
        accountInput = (EditText) rootView.findViewById(R.id.et_account);
        // Returning false leaves every key event to the field's default handling.
        accountInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads clearAccountButton, assigned just below; it fires only on
                // later edits, such as the setText in onActivityCreated. For example, typing "a"
                // shows the button and deleting back to empty hides it.
                if (s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });
        clearAccountButton = (ImageView) rootView.findViewById(R.id.iv_clear_account);
        clearAccountButton.setOnClickListener(clickListener);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(editorActionListener);
        forgetPasswordText = (TextView) rootView.findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(clickListener);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        signUpText = (TextView) rootView.findViewById(R.id.tv_sign_up);
        signUpText.setOnClickListener(clickListener);
        loginByPhoneText = (TextView) rootView.findViewById(R.id.tv_login_by_phone);
        loginByPhoneText.setOnClickListener(clickListener);
        loginByText = (TextView) rootView.findViewById(R.id.tv_login_by);
        loginByText.setOnClickListener(clickListener);
        loadingView = rootView.findViewById(R.id.loading_transparent);

        // Both cursors start hidden; showCursor turns them on at the first touch on either field
        // or a tap on the clear button.
        accountInput.setCursorVisible(false);
        passwordInput.setCursorVisible(false);
        accountInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadAccounts migrates any single stored account first, so index 0 is the account saved
        // most recently; with no history the field gets null and stays empty.
        List<String> history = loadAccounts();
        String account = null;
        if (!history.isEmpty()) {
            account = history.get(0);
        }
        accountInput.setText(account);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that CommonUtils.isFastClick flags are dropped before any branch runs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_left) {
                getActivity().onBackPressed();
            } else if (id == R.id.tv_right) {
                openFeedback();
            } else if (id == R.id.iv_clear_account) {
                // Clearing the text fires the watcher, which hides the clear button again.
                accountInput.setText("");
                showCursor();
                accountInput.requestFocus();
                showSoftInput(accountInput);
            } else if (id == R.id.tv_forget_password) {
                openForgotPassword();
            } else if (id == R.id.btn_login) {
                login();
            } else if (id == R.id.tv_sign_up) {
                openSignUp();
            } else if (id == R.id.tv_login_by_phone) {
                openLoginByPhone();
            } else if (id == R.id.tv_login_by) {
                openOrgLogin();
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            // Only ACTION_DOWN acts, moving the caret to the end of the touched field and focusing
            // it; returning false lets the field's own touch handling still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (id == R.id.et_account) {
                    showCursor();
                    accountInput.setSelection(accountInput.length());
                    accountInput.requestFocus();
                } else if (id == R.id.et_password) {
                    showCursor();
                    passwordInput.setSelection(passwordInput.length());
                    passwordInput.requestFocus();
                }
            }
            return false;
        }
    };

    /**
     * Shows the cursor in both fields at once; nothing in this class hides them again.
     */
    private void showCursor() {
        accountInput.setCursorVisible(true);
        passwordInput.setCursorVisible(true);
    }

    private void openFeedback() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.setting_feedback));
        params.setUrl(WebUrls.getFeedbackUrl());
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignUp() {
        AppUtil.prepare();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(ApiUrls.getSignUpUrl());
        WebClient.registerUrl(params.getUrl());
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openForgotPassword() {
        AppUtil.prepare();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The trimmed account is URL-encoded before being appended as the input parameter, so for
        // example "a b" is sent as "a+b".
        String account = URLEncoder.encode(accountInput.getText().toString().trim());
        params.setUrl(WebUrls.getForgotPasswordUrl() + "&input=" + account);
        WebClient.registerUrl(params.getUrl());
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openLoginByPhone() {
        // Casts the host to LoginActivity; hosting this fragment in any other activity makes this
        // and the login callbacks throw ClassCastException.
        AppUtil.prepare();
        ((LoginActivity) getActivity()).showFragment(LoginByPhoneFragment.newInstance());
    }

    private void openThirdPartyLogin() {
        AppUtil.prepare();
        ((LoginActivity) getActivity()).showFragment(ThirdPartyLoginFragment.newInstance());
    }

    private void openOrgLogin() {
        AppUtil.prepare();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(WebUrls.getOrgLoginUrl());
        params.setTitle(getString(R.string.iv_org));
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Migration example: with "x" under accountKey and [y] under accountsKey, saveAccount stores
     * [x, y], the old key is removed, and [x, y] is returned.
     */
    private List<String> loadAccounts() {
        String oldAccount = PrefsUtil.getString(getContext(), accountKey, "");
        if (!StringUtils2.isEmpty(oldAccount)) {
            saveAccount(oldAccount);
            PrefsUtil.remove(getContext(), accountKey);
        }

        return readAccountHistory();
    }

    /**
     * Returns a fresh mutable list, empty when the preference is missing, empty or parses to null,
     * so callers may edit it freely.
     */
    private List<String> readAccountHistory() {
        List<String> histories = new ArrayList<>();
        String existAccountsJson = PrefsUtil.getString(getContext(), accountsKey, null);
        if (!StringUtils2.isEmpty(existAccountsJson)) {
            List<String> existAccounts = JsonParser.getInstance().fromJson(existAccountsJson,
                    new TypeToken<List<String>>() {
                    }.getType());
            if (existAccounts != null) {
                histories.addAll(existAccounts);
            }
        }
        return histories;
    }

    /**
     * Removes every copy of the account, puts it in front and trims to three. For example, saving
     * a into [b, a, c] gives [a, b, c]; saving d into [a, b, c] gives [d, a, b, c], trimmed to [d,
     * a, b].
     */
    private void saveAccount(String account) {
        List<String> history = readAccountHistory();

        // Removing through the iterator deletes matches during the loop without a
        // ConcurrentModificationException.
        for (Iterator<String> itr = history.iterator(); itr.hasNext(); ) {
            String s = itr.next();
            if (StringUtils2.isEqual(s, account)) {
                itr.remove();
            }
        }

        // keep only the three most recent accounts
        history.add(0, account);
        if (history.size() > 3) {
            // Clearing the subList view drops the tail from history itself.
            history.subList(3, history.size()).clear();
        }

        PrefsUtil.putString(getContext(), accountsKey, JsonParser.getInstance().toJson(history));
    }

    /**
     * Returns true only when a request was started; editorActionListener relies on this value.
     */
    private boolean login() {
        AppUtil.prepare();

        String account = accountInput.getText().toString().trim();
        // The password is not trimmed, unlike the account, so surrounding spaces are sent as
        // typed.
        String password = passwordInput.getText().toString();
        if (StringUtils2.isEmpty(account)) {
            ToastUtils2.showToast(getActivity(), "请输入手机号");
            accountInput.requestFocus();
            return false;
        } else if (StringUtils2.isEmpty(password)) {
            ToastUtils2.showToast(getActivity(), "请输入密码");
            passwordInput.requestFocus();
            return false;
        }
        hideSoftInput();
        startPassportLogin(account, password, 1);
        return true;
    }

    private void startPassportLogin(String account, String password, int type) {
        // Destroying any earlier loader first makes initLoader build a new one with the new entity
        // instead of reusing the old loader and its result.
        getLoaderManager().destroyLoader(loaderId);
        try {
            // Form fields are uname for the account, code for the password, loginType from the
            // type argument and roleSelect set to "true", all encoded as UTF-8.
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("uname",
                    new StringBody(account, Charset.forName("UTF-8")));
            entity.addPart("code",
                    new StringBody(password, Charset.forName("UTF-8")));

            entity.addPart("loginType", new StringBody("" + type, Charset
                    .forName("UTF-8")));
            entity.addPart("roleSelect", new StringBody("true", Charset
                    .forName("UTF-8")));

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getPassportLoginUrl());

            // The URL travels in args under "apiUrl", while the entity rides in the callbacks
            // object and reaches DataLoader in onCreateLoader.
            getLoaderManager().initLoader(loaderId, args, new LoginLoaderCallbacks(entity));

            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == loaderId) {
                String content = result.getRawData();
                if (!StringUtils2.isEmpty(content)) {
                    PassportLoginResult loginResult = JsonParser.getInstance().fromJson(content, PassportLoginResult.class);
                    if (loginResult != null) {
                        result.setStatus(1);
                        result.setData(loginResult);
                    }
                } else {
                    result.setMessage("登录失败(0xE000)");
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns an AccountBinder; the callback added here is
            // removed in onDestroyView.
            accountService = (AccountService.AccountBinder) service;
            accountService.addLoginCallback(loginCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginStart() {
            // Each callback returns early when isFinishing reports true, touching neither the
            // activity nor the overlay.
            if (isFinishing()) {
                return;
            }
            ((LoginActivity) getActivity()).setLoading(true);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginError(LoginResult result) {
            if (isFinishing()) {
                return;
            }
            ((LoginActivity) getActivity()).setLoading(false);
            loadingView.setVisibility(View.GONE);
            // A null result gets only the generic login error text.
            if (result == null) {
                ToastUtils2.showToast(getActivity(), getString(R.string.loginerror));
                return;
            }
            // Code -5 passes the result to the service's web viewer; code 2000 clears the stored
            // user, logs out and shows the server message, or the loginerror text followed by
            // "(2000)" when that message is empty.
            if (result.getErrorCode() == -5) {
                accountService.openWebViewer(getActivity(), result);
            } else if (result.getErrorCode() == 2000) {
                DeviceIdHelper.setUser(getActivity(), (User) null);
                accountService.logout();
                String s = result.getErrorMsg();
                s = StringUtils2.isEmpty(s) ? getString(R.string.loginerror) + "(2000)" : s;
                ToastUtils2.showToast(getActivity(), s);
            } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                ToastUtils2.showToast(getActivity(), result.getErrorMsg());
                passwordInput.setText("");
            } else {
                // Otherwise the text comes from the exception when there is one, falling back to
                // the auto_login_faild string.
                String msg = null;
                if (result.getException() != null) {
                    msg = ActivityUtils.getErrorMessage(getActivity(), result.getException());
                }
                msg = StringUtils2.isEmpty(msg) ? getString(R.string.auto_login_faild) : msg;
                ToastUtils2.showLongToast(getActivity(), msg);
            }
        }

        @Override
        public void onLoginSuccess(UnitInfo uninfo, UserInfo info) {
            if (isFinishing()) {
                return;
            }
            ((LoginActivity) getActivity()).setLoading(false);
            loadingView.setVisibility(View.GONE);

            // A blank invite code is reported to the caller through the result intent before the
            // activity finishes.
            boolean isInviteCodeEmpty = StringUtils2.isBlank(info.getInvitecode());
            Intent data = new Intent();
            data.putExtra("isInviteCodeEmpty", isInviteCodeEmpty);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Done on the password field acts: when validation fails it returns true to
            // consume the action, and when a request starts it returns false so default handling
            // proceeds.
            if (v.getId() == R.id.et_password
                    && actionId == EditorInfo.IME_ACTION_DONE) {
                return !login();
            }
            return false;
        }
    };

    /**
     * Runs on the main thread from deliverResult; status 0 shows whatever message the background
     * step left, and any other status means data holds a PassportLoginResult.
     */
    private void handleLoginResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 0) {
            ToastUtils2.showLongToast(getContext(), result.getMessage());
        } else {
            PassportLoginResult loginResult = (PassportLoginResult) result.getData();
            if (loginResult.isStatus()) {
                // The account is read again from the field and saved to history only after the
                // server reports success.
                String account = accountInput.getText().toString().trim();
                if (!StringUtils2.isEmpty(account)) {
                    saveAccount(account);
                }

                // Type 1 hands the returned URL to the account service, type 2 opens the returned
                // web URL and finishes, and type 3 opens the unit-binding dialog with its ignore
                // and bind URLs and finishes.
                int type = loginResult.getType();
                if (type == 1) {
                    // If the service has not connected yet, type 1 does nothing beyond hiding the
                    // overlay.
                    if (accountService != null) {
                        accountService.loginWithUrl(getActivity(), loginResult.getUrl(), 0);
                    }
                } else if (type == 2) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(loginResult.getWebUrl());
                    params.setUseClientTool(1);
                    Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                    getActivity().finish();
                } else if (type == 3) {
                    // bind unit
                    Bundle bundle = new Bundle();
                    bundle.putInt("accountType", 0);
                    bundle.putString("ignoreUrl", loginResult.getIgnoreUrl());
                    bundle.putString("bindUrl", loginResult.getBindUrl());

                    Intent intent = new Intent(getActivity(), BinderUnitDialogActivity.class);
                    intent.putExtra("args", bundle);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // Any other type shows a fixed passport error message.
                    ToastUtils2.showLongToast(getContext(), "PASSPORT认证错误");
                }
            } else {
                // The message falls back from mes to errorMsg and then to a fixed failure text.
                String msg = loginResult.getMes();
                if (StringUtils2.isEmpty(msg)) {
                    msg = loginResult.getErrorMsg();
                }
                msg = StringUtils2.isEmpty(msg) ? "PASSPORT认证失败" : msg;
                ToastUtils2.showLongToast(getContext(), msg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The callback is removed and the service unbound only when a connection arrived;
        // otherwise neither call is made.
        if (accountService != null) {
            accountService.removeLoginCallback(loginCallback);
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroyView();
    }

    /**
     * Creates the DataLoader for loaderId with the stored request entity and sends the finished
     * Result to handleLoginResult; startPassportLogin builds it with the entity constructor.
     */
    private class LoginLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private String account;
        private MultipartEntity requestEntity;

        LoginLoaderCallbacks() {
        }

        LoginLoaderCallbacks(MultipartEntity entity) {
            this.requestEntity = entity;
        }

        LoginLoaderCallbacks(String account) {
            this.account = account;
        }

        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case loaderId:
                    // The completion listener is attached here so parsing happens in the
                    // background before delivery; any other id gets a null loader.
                    loader = new DataLoader(getContext(), args, requestEntity);
                    ((DataLoader) loader).setOnCompleteListener(loaderCompleteListener);
                    break;
            }
            return loader;
        }

        public void onLoadFinished(Loader loader, Object o) {
            Result result = (Result) o;
            deliverResult(loader, result);
        }

        public void onLoaderReset(Loader loader) {
        }

        public void deliverResult(Loader<Result> loader, Result data) {
            // The finished loader is destroyed before its result is handled, so it does not linger
            // with that result until the next login.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case loaderId:
                    handleLoginResult(data);
                    break;
            }
        }
    }
}
