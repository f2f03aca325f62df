/*
 * Handles CLIENT_OPEN_NOTICE_LIST by copying notice_type, noticelist_type and couseId from the
 * JSON argument into extras and starting NoticeEmitListActivity. The extras keep the JSON key
 * names exactly, including the couseId spelling, and EXTRA_FROM is set to CODE_NOTICE_LIST.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.notify.ui.NoticeEmitListActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 打开通知列表
 */
@JsProtocol(value = "CLIENT_OPEN_NOTICE_LIST")
public class OpenNoticeListProtocol extends BaseProtocol {
    /**
     * 页面上下文环境
     */
    private Activity activity;

    public OpenNoticeListProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
        this.activity = activity;
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 for a missing or non-numeric field, so absent types reach the list as
            // 0.
            int noticeType = object.optInt("notice_type");
            int mode = object.optInt("noticelist_type");
            // Read and stored under the same key so that the receiving screen sees couseId as the
            // page sent it.
            String courseId = object.optString("couseId");

            Bundle b = new Bundle();

            b.putInt("notice_type", noticeType);
            b.putInt("noticelist_type", mode);
            b.putString("couseId", courseId);
            Intent intent = new Intent(activity, NoticeEmitListActivity.class);
            intent.putExtras(b);
            intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.CODE_NOTICE_LIST);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Unparseable input is logged and no screen opens.
            e.printStackTrace();
        }
    }
}
