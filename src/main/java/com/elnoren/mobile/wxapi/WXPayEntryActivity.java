/*
 * Receives the payment result that the WeChat SDK delivers to this activity and rebroadcasts it on
 * the default EventBus as a PayEvent. onCreate builds the SDK handle with the app id and hands it
 * the launch intent, and onNewIntent does the same when the instance is reused. handleIntent then
 * calls back onReq or onResp on this object, and onResp closes the activity after posting.
 */
package com.elnoren.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.mobile.pay.event.PayEvent;
import com.gartetor.AppConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() pointing at the result handled now rather than
        // the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ";resp.getType()="+resp.getType());
        if(resp.getType()==5){ //是支付消息
            // Only ERR_OK counts as paid; a cancel or any other error code posts PayEvent(false).
            if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                EventBus.getDefault().post(new PayEvent(true));
            }else {
                EventBus.getDefault().post(new PayEvent(false));
            }
        }
        // Runs for every response, including types that post nothing, so the activity, which sets
        // no layout, does not stay open.
        finish();
    }
}
