/*
 * Opens the topic editor from the page and asks the page to refresh once a topic is saved. execute
 * builds a Group from the message's ids and starts CreateTopicActivity for a result.
 * onActivityResult dispatches CLIENT_REFRESH_EVENT only for an OK result carrying this request
 * code.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_RESCOMMENT_EDIT")
public class ResCommentEditExecutor extends BaseProtocol {

    public ResCommentEditExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * onActivityResult compares only this value and the result code to recognise the editor's
     * return.
     */
    private static final int REQUEST_CODE_TOPIC = 1;

    @Override
    public void execute(String message) {
        // Only null is screened here; an empty or malformed message ends in the JSONException
        // catch without launching anything.
        if (message == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            String topicId = object.optString("TopicId");
            String resId = object.optString("groupid");
            String bbsid = object.optString("Groupbbsid");
            Group groupInfo = new Group();
            // The page's groupid becomes the group's id and Groupbbsid becomes its bbsid; missing
            // keys give empty strings.
            groupInfo.setBbsid(bbsid);
            groupInfo.setId(resId);
            Intent intent = new Intent(activity, CreateTopicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("topicId", topicId);
            bundle.putParcelable("groupInfo", groupInfo);
            // The editor receives its arguments as one nested bundle under "args", with from set
            // to 2.
            bundle.putInt("from", 2);
            intent.putExtra("args", bundle);
            activity.startActivityForResult(intent, REQUEST_CODE_TOPIC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TOPIC) {
            // A cancelled or failed edit leaves the page as it is.
            webClient.dispatchEvent("CLIENT_REFRESH_EVENT");
        }
    }
}
