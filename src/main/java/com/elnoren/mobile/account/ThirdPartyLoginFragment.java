/*
 * Shows a single WeChat button. Tapping it creates the WeChat API with the app id, registers the
 * app, and sends an authorization request. The fragment only sends the request; it does not handle
 * the answer.
 */
package com.elnoren.mobile.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.AppConstants;
import com.gartetor.util.ToastUtils2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Login with a WeChat account: asks the WeChat app for an authorization code. WeChat answers
 * through the app's wxapi.WXEntryActivity.
 */
public class ThirdPartyLoginFragment extends BaseFragment {

    public static ThirdPartyLoginFragment newInstance() {
        return new ThirdPartyLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button weChatButton = new Button(getContext());
        weChatButton.setText(R.string.login_by_wechat);
        weChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWeChatAuth();
            }
        });
        return weChatButton;
    }

    private void requestWeChatAuth() {
        // The last argument true asks the WeChat library to check the app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), AppConstants.WECHAT_APP_ID, true);
        // The check short-circuits, so registerApp is skipped when WeChat is not installed. Either
        // failure shows a toast and sends no request.
        if (!api.isWXAppInstalled() || !api.registerApp(AppConstants.WECHAT_APP_ID)) {
            ToastUtils2.showToast(getActivity(), R.string.login_wechat_unavailable);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests access to the user's profile. The state value "login" comes
        // back unchanged with WeChat's answer, so the receiver can tell this request apart.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }
}
