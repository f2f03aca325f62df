/*
 * Bridges the page's barcode request to CaptureActivity and reports the scan back to the page.
 * startScan reads optional config flags from the message, passes them as extras and starts the
 * scanner for a result. onActivityResult matches REQUEST_SCAN and sends either the scanned text or
 * a cancel flag through sendResponse.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_BARCODE_SCANNER")
public class BarcodeScannerExecutor extends BaseProtocol {

    /**
     * Request code that onActivityResult compares against to recognise the scanner's result.
     */
    public static final int REQUEST_SCAN = 1;

    public BarcodeScannerExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        startScan(message);
    }

    public void startScan(String message) {

        // All four flags default to 0. That is what the scanner receives when the message is
        // empty, lacks a config object, or fails to parse.
        int inputUnable = 0; // 是否不能输入
        int lightUnable = 0; // 是否不显示闪光
        int albumUnable = 0; // 是否不显示从相册中选择
        int cancleUnable = 0; // 是否不显示取消
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject json = new JSONObject(message);
                // 标题，未使用
                String manualInputTitle = json.optString("manualInputTitle");

                JSONObject config = json.optJSONObject("config");
                if (config != null) {
                    // optInt yields 0 for a missing key, so each flag differs from the default
                    // only when the page sends it.
                    inputUnable = config.optInt("inputUnable");
                    lightUnable = config.optInt("lightUnable");
                    albumUnable = config.optInt("albumUnable");
                    cancleUnable = config.optInt("cancleUnable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("inputUnable", inputUnable);
        intent.putExtra("lightUnable", lightUnable);
        intent.putExtra("albumUnable", albumUnable);
        intent.putExtra("cancleUnable", cancleUnable);
        // The transition override is applied right after the launch so that it affects this
        // launch.
        getActivity().startActivityForResult(intent, REQUEST_SCAN);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            // Any other result code, or RESULT_OK without data, sends nothing back to the page.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 扫码结果需转义后再拼入 JSON
                sendResponse(String.format("{\"message\" : %s}", JSONObject.quote(data.getStringExtra("CaptureIsbn"))));
            } else if (resultCode == Activity.RESULT_CANCELED) { // 取消扫码
                // The flag is formatted inside quotes, so the page receives the string "1", as in
                // {"cancelFlag" : "1"}.
                sendResponse(String.format("{\"cancelFlag\" : \"%s\"}", 1));
            }
        }

    }
}
