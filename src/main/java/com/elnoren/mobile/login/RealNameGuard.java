/*
 * Gate run before starting a broadcast. checkRealName reads the certify state from LoginManager.
 * State 1 calls the listener, state 2 shows an in-progress toast, and any other state shows a
 * dialog. Confirming the dialog opens the certification web page in a web viewer activity.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.gartetor.util.ToastUtils2;

/**
 * 开播前的实名认证检查。
 */
public class RealNameGuard {

    private RealNameGuard() {
    }

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NOT_CERTIFIED = 0;
    public static final int STATE_CERTIFIED = 1;

    public interface RealNameListener {
        void onVerified();
    }

    public static void checkRealName(final Context context, final RealNameListener listener) {
        LoginManager loginManager = LoginManager.getInstance(context);
        // Only state 1 reaches onVerified. For state 2 and for all other states, including 0 and
        // -1, the listener is never called, so the caller's follow-up action does not run.
        if (loginManager.getCertifyState() == STATE_CERTIFIED) {
            if (listener != null) {
                listener.onVerified();
            }
        } else if (loginManager.getCertifyState() == 2) {
            ToastUtils2.showText(context, context.getResources().getString(R.string.live_status_unauthory_doing));
        } else {
            showRealNameDialog(context);
        }
    }

    public static void showRealNameDialog(final Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage("根据国家相关法律法规需【实名认证】才能开播");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openRealNameActivity(context);
            }
        });
        dialog.show();
    }

    private static void openRealNameActivity(final Context context) {
        // The web viewer gets the certification URL from ApiUrls, client tool set to 1, scaling
        // turned off, and the parameters under the extra "webViewerParams".
        Intent intent = new Intent(context, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRealNameCertifyUrl());
        params.setTitle("实名认证");
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
