/*
 * Stores the certification status sent by the page in LoginManager, then broadcasts a
 * RefreshDataEvent carrying that status and the raw message on the default EventBus.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_REFRESH_CERTIFY_STATUS")
public class RefreshCertifyStatusExecutor extends BaseProtocol {

    public RefreshCertifyStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        // 2 is the value the event carries when the message is empty or unparseable; in those
        // cases the stored state is left untouched.
        int status = 2;
        if (!StringUtils2.isEmpty(message)) {
            try {
                JSONObject data = new JSONObject(message);
                // A parsed message without certifyStatus gives 0, and that 0 is stored.
                status = data.optInt("certifyStatus");
                LoginManager.getInstance(activity).setCertifyState(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The event is posted on every call, whatever the message held.
        RefreshDataEvent event = new RefreshDataEvent(status,message);
        EventBus.getDefault().post(event);
    }
}
