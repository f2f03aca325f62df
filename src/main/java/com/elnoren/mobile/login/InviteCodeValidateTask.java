/*
 * Runs the invite-code check off the main thread. onPreExecute and onPostExecute pass through to
 * the listener when one is set. doInBackground builds the request from the current uid and the
 * code, fetches it, and copies the JSON answer into a TMsgNew field by field. A failed fetch or
 * parse ends with the exception's message as errorMsg, so the listener gets a result object rather
 * than an exception.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.net.Uri;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

/**
 * Checks a unit invite code (the one parameter) for the current user with the server and hands
 * the answer, a TMsgNew whose msg is a ValidInvitationCodeResult, to the listener.
 */
public class InviteCodeValidateTask extends MyAsyncTask<String, Void, TMsgNew> {
    private final Context context;

    public InviteCodeValidateTask(Context context) {
        // Keeps the application context so that a running task does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        if (getListener() != null) {
            getListener().onPreExecute();
        }
    }

    @Override
    protected TMsgNew doInBackground(String... params) {
        TMsgNew tmsg = new TMsgNew();
        // The code is URL-encoded because it goes into a query string. params[0] must be present;
        // no other parameter is read.
        String url = ApiUrls.buildUrl("validInvitationCode", "uid", ApiUrls.getUid(context),
                "invitecode", Uri.encode(params[0]));
        try {
            JSONObject json = new JSONObject(FileDownloader.getString(url));
            tmsg.setResult(json.optInt("result"));
            tmsg.setMsgOk(json.optString("msgOk"));
            // errorCode stays null when the key is absent, while a missing errorMsg becomes an
            // empty string through optString.
            tmsg.setErrorCode(json.has("errorCode") ? json.optString("errorCode") : null);
            tmsg.setErrorMsg(json.optString("errorMsg"));
            JSONObject msg = json.optJSONObject("msg");
            if (msg != null) {
                tmsg.setMsg(JsonParser.getInstance().fromJson(msg.toString(),
                        ValidInvitationCodeResult.class));
            }
            JSONObject unit = json.optJSONObject("inviteUnit");
            if (unit != null) {
                tmsg.setInviteUnitJson(unit.toString());
            }
        } catch (Exception e) {
            // Fields set before the failure keep their values; only errorMsg is overwritten.
            tmsg.setErrorMsg(e.getMessage());
        }
        return tmsg;
    }

    @Override
    protected void onPostExecute(TMsgNew result) {
        if (getListener() != null) {
            getListener().onPostExecute(result);
        }
    }
}
