/*
 * Handles the page's attachment-selection message by turning the JSON array it carries into
 * Attachment objects, returning them to the screen that started the host activity, and then
 * closing that activity. The list travels as a parcelable extra under "attachmentList" in the
 * result Intent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.JsonParser;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelectedExecutor extends BaseProtocol {

    public AttachmentSelectedExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        if (StringUtils2.isBlank(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so the
            // parser is told to build Attachment elements.
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // If the "message" array is absent, optJSONArray returns null and toString throws. The
            // catch below absorbs it, and the activity stays open with no result set.
            ArrayList<Attachment> attList = JsonParser.getInstance().fromJson(object.optJSONArray("message").toString(), type);
            Intent data = new Intent();
            data.putParcelableArrayListExtra("attachmentList", attList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
