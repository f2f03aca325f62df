package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;

/**
 * The user's right to remind readers (e-mail, SMS, call), asked of the server once and then kept.
 */
public class NoticeAuthManager {
    private static NoticeAuthManager instance;
    private final Context context;
    private NoticeSendAuthInfo noticeSendAuth;
    private boolean loading;

    private NoticeAuthManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoticeAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeAuthManager(context);
        }
        return instance;
    }

    /** The right as last loaded, or null while it is not known; asks the server when it is not. */
    public NoticeSendAuthInfo getNoticeSendAuth() {
        if (noticeSendAuth == null && !loading) {
            loading = true;
            new HttpTask<NoticeSendAuthInfo>(context, ApiUrls.getNoticeSendAuthUrl(context, "", ""),
                    NoticeSendAuthInfo.class, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    loading = false;
                    TData<NoticeSendAuthInfo> data = (TData<NoticeSendAuthInfo>) result;
                    if (data != null && data.getResult() == 1) {
                        noticeSendAuth = data.getData();
                    }
                }
            }).execute();
        }
        return noticeSendAuth;
    }
}
