/*
 * Handles the page's CLIENT_OPEN_CHAT call by parsing its JSON argument and starting
 * ChattingActivity for either a group chat or a single-user chat. A group id wins over a person id
 * when both are present. If neither id is usable, nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

/**
 * 打开聊天界面
 */
@JsProtocol(value = "CLIENT_OPEN_CHAT")
public class OpenChatProtocol extends BaseProtocol {

    public OpenChatProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        openChat(json);
    }

    private void openChat(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            String imGroupName = jsonObject.optString("groupId");
            String imUsername = jsonObject.optString("personId");

            Intent intent = new Intent(getActivity(), ChattingActivity.class);
            // Only one extra is ever set, so the chat screen gets either imGroupName or
            // imUsername. For example, {"groupId":"g1","personId":"u1"} opens the group chat for
            // g1.
            if (!StringUtils2.isBlank(imGroupName)) {
                intent.putExtra("imGroupName",imGroupName);
            }else if (!StringUtils2.isBlank(imUsername)) {
                intent.putExtra("imUsername",imUsername);
            }else {
                // Neither id is present, so return before startActivity and leave the user on the
                // page.
                return;
            }
            getActivity().startActivity(intent);
        } catch (Exception e) {
            // Malformed JSON ends up here, and the call simply does nothing.
            e.printStackTrace();
        }
    }

}
