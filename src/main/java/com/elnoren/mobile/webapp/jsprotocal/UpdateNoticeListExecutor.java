/*
 * Reads a notice id from the page's message and posts it on the default EventBus wrapped in a
 * ValueHolder for any subscriber. Empty input, unparseable JSON and a zero id post nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.notify.model.ValueHolder;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网页更新客户端小通知列表
 */

@JsProtocol(value = "CLIENT_UPDATE_NOTICE_LIST")
public class UpdateNoticeListExecutor extends BaseProtocol {

    public UpdateNoticeListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        postNoticeEvent(message);
    }

    private void postNoticeEvent(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(message);
            int noticeId = data.optInt("noticeId");
            int isProcess = data.optInt("isProcess");
            // optInt gives 0 for a missing or non-numeric noticeId, so such messages post no
            // event.
            if (noticeId == 0) {
                return;
            }
            ValueHolder holder = new ValueHolder(noticeId);
            EventBus.getDefault().post(holder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
