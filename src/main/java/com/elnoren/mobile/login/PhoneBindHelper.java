/*
 * Works out whether the current account must bind a phone. checkPhoneBinding first reads a cached
 * state and answers at once when it is known. When it is unknown, PhoneStateTask runs on the
 * thread pool, asks the server, caches any known answer and reports it to the listener.
 * showBindDialog explains the requirement and, on confirm, opens the phone edit screen for the
 * current user.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

/**
 * 检查用户是否必须的绑定手机状态。
 * <p>
 * 数据源：
 * 1. SharePreference {filename: 静态常量 + 当前登录账号id, key: "phoneState"}
 * 2. service/userRights接口
 */
public class PhoneBindHelper {

    private PhoneBindHelper() {
    }

    /**
     * The current user id is appended to form the file name, so a guest, whose id is "", uses the
     * file named by the prefix alone.
     */
    private static final String ACCOUNT_INTEGRITY_PREFIX = "account_integrity_";
    private static final String PHONE_STATE_KEY = "phoneState";

    public interface PhoneBindListener {
        void onChecking();
        void onResult(int phoneState);
    }

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NOT_BOUND = 0;
    public static final int STATE_BOUND = 1;

    /**
     * When the state is cached, the listener gets onResult synchronously and onChecking is never
     * called. The task receives the application context rather than the caller's context.
     */
    public static void checkPhoneBinding(final Context context, final PhoneBindListener listener) {
        int state = getPhoneState(context);

        if (state == STATE_UNKNOWN) {
            new PhoneStateTask(context.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.rehost("http://learn.example/apis/service/userRights"));
        } else if (listener != null) {
            listener.onResult(state);
        }
    }

    public static int getPhoneState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_INTEGRITY_PREFIX + LoginManager.getInstance(context).getCurrentUser().getId(), Context.MODE_PRIVATE);
        // Returns -1 when this account has no saved value yet.
        return preferences.getInt(PHONE_STATE_KEY, STATE_UNKNOWN);
    }

    private static void savePhoneState(final Context context, int state) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_INTEGRITY_PREFIX + LoginManager.getInstance(context).getCurrentUser().getId(), Context.MODE_PRIVATE);
        // commit writes to disk synchronously before returning.
        preferences.edit().putInt(PHONE_STATE_KEY, state).commit();
    }


    public static void showBindDialog(final Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage("应国家法规对于账号实名的要求，进行下一步操作前，请先绑定手机。");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBindActivity(context);
            }
        });
        dialog.show();
    }

    private static void openBindActivity(Context context) {
        UserInfo currentUser = LoginManager.getInstance(context).getCurrentUser();
        Intent addIntent = new Intent(context, PersonEmailPhoneEditActivity.class);
        Bundle args = new Bundle();
        // The edit screen receives editType 2 and the current user inside a Bundle under "args";
        // the user is passed as a Serializable.
        args.putInt("editType", 2);
        args.putSerializable("userInfo", currentUser);
        addIntent.putExtra("args", args);
        context.startActivity(addIntent);
    }

    static class PhoneStateTask extends AsyncTask<String, Integer, Integer> {

        Context context;
        PhoneBindListener listener;

        PhoneStateTask(Context context, PhoneBindListener listener) {
            this.context = context;
            this.listener = listener;
        }

        protected void onPreExecute() {
            if (listener != null) {
                listener.onChecking();
            }
        }

        /**
         * Returns -1 for an empty response, a result other than 1, a missing mustPhone, or any
         * exception. A missing data object throws a NullPointerException, which is caught here.
         */
        protected Integer doInBackground(String... params) {
            String url = params[0];
            Integer mustPhone = -1;

            try {
                String content = FileDownloader.getString(url);
                if (!StringUtils2.isEmpty(content)) {
                    JSONObject jsonObject = new JSONObject(content);
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        mustPhone = jsonObject.optJSONObject("data").optInt("mustPhone", -1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mustPhone;
        }

        protected void onPostExecute(Integer mustPhone) {
            // Only known values are saved, so a -1 leaves the cache empty and the next check asks
            // the server again. The listener is told the value either way.
            if (mustPhone != null && mustPhone != -1) {
                savePhoneState(context, mustPhone.intValue());
            }

            if (listener != null) {
                listener.onResult(mustPhone != null ? mustPhone.intValue() : -1);
            }
        }

    }

}
