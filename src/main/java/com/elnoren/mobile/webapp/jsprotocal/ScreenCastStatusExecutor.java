/*
 * Asks ScreenCastManager for a device's cast state and sends it back to the page. execute takes
 * the device id from the message's "message" field. fetchScreenState answers through a callback,
 * and sendStatus wraps the result data as {"status": ...} for sendResponse.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_SCREEN_CAST_STATUS_CHANGED")
public class ScreenCastStatusExecutor extends BaseProtocol {
    public ScreenCastStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        if (StringUtils2.isEmpty(message)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(message);
            // A missing field yields an empty id, which is still passed on.
            String deviceId = data.optString("message");
            startStatusCheck(deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startStatusCheck(String deviceId) {
        ScreenCastManager.getInstance().fetchScreenState(activity, deviceId, new ScreenCastManager.ScreenCastCallback() {
            @Override
            public void onResult(Result result) {
                sendStatus(result);
            }
        });
    }

    public void sendStatus(Result result) {
        if (result == null) {
            // A null result sends nothing back.
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // With org.json, putting a null value removes the key, so null data gives the reply
            // {}.
            data.put("status", result.getData());
            sendResponse(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
