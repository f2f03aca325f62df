/*
 * Same handler as the other WXPayEntryActivity, placed under the inhouse package. It hands the
 * launch or new intent to the WeChat SDK, which calls back onResp, and turns a payment response
 * into a PayEvent on the default EventBus before closing itself. Both copies post the same
 * PayEvent class, so subscribers see one event type whichever package receives the result.
 */
package com.elnoren.mobileinhouse.wxapi;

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
        // Replacing the stored intent keeps getIntent() in line with the result being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ";resp.getType()="+resp.getType());
        // Type 5 responses post true only for ERR_OK and false for any other code; responses of
        // other types post nothing.
        if(resp.getType()==5){ //是支付消息
            if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                EventBus.getDefault().post(new PayEvent(true));
            }else {
                EventBus.getDefault().post(new PayEvent(false));
            }
        }
        // Closes after every response, whether or not an event was posted.
        finish();
    }
}
