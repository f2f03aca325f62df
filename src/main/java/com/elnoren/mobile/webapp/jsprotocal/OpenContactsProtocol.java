/*
 * Handles CLIENT_OPEN_CONTACTS by choosing a screen from the showType field of the JSON argument.
 * Types 1 and 2 open the group list, 3 opens the add-member screen, and any other value opens the
 * system contacts picker for a result. When that picker returns OK, onActivityResult turns the
 * selected people into a JSON object and sends it to the page through sendResult. The request code
 * links the picker's result back to this protocol.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.AddMemberActivity;
import com.elnoren.mobile.contacts.ui.GroupListActivity;
import com.elnoren.mobile.contacts.ui.SystemContactsActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转到通讯录列表
 *
 */
@JsProtocol(value = "CLIENT_OPEN_CONTACTS")
public class OpenContactsProtocol extends BaseProtocol {
    /**
     * Compared in onActivityResult so that only the result of the picker started by openContacts
     * is handled.
     */
    private final int contactsRequestCode = getRequestCode(SystemContactsActivity.class.getName());

    public OpenContactsProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        openContacts(json);
    }

    private void openContacts(String json) {
        // json 参数
        // showType：1、2 打开群组列表，3 打开添加成员界面，其他打开系统通讯录并回传所选联系人
        // refresh：打开群组列表时传递
        int type = 0;
        boolean refresh = false;
        // If parsing fails, type stays 0 and refresh stays false, so the picker branch runs. For
        // example, an empty string throws JSONException and ends up opening the system contacts.
        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("showType", 0);
            // optBoolean yields false when refresh is absent.
            refresh = jsonObject.optBoolean("refresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (type == 1 || type == 2) {
            Intent groupIntent = new Intent(activity, GroupListActivity.class);
            groupIntent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.CODE_17);
            groupIntent.putExtra("refresh", refresh);
            // refresh is forwarded only on this group-list path, alongside EXTRA_FROM set to
            // CODE_17.
            startIntent(groupIntent);
        } else if (type == 3) {
            // The add-member screen gets showDeptList and showSearchHeader both set to true. The
            // JSON's refresh value is not passed here.
            Bundle args = new Bundle();
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            Intent intent = new Intent(activity,AddMemberActivity.class);
            intent.putExtras(args);
            startIntent(intent);
        } else {
            Intent intent = new Intent(getActivity(), SystemContactsActivity.class);
            // startActivityForResult on the host activity makes the selection come back through
            // onActivityResult, tagged with contactsRequestCode.
            getActivity().startActivityForResult(intent, contactsRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == contactsRequestCode) {
            // A cancelled pick or a missing Intent sends nothing back to the page.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> infos = data
                        .getParcelableArrayListExtra("selectedItems");
                sendContacts(infos);
            }
        }
    }

    private void sendContacts(ArrayList<ContactPersonInfo> infos) {
        // A null or empty selection returns without calling sendResult, so the page gets no
        // callback.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        try {
            // Builds {"contacts":[{"name","phone","email","photo"},…]} with one entry per selected
            // person, where photo comes from getPic. Under org.json, put with a null value stores
            // no key, so fields that are null are left out.
            JSONObject rootObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (ContactPersonInfo info : infos) {
                JSONObject object = new JSONObject();
                object.put("name", info.getName());
                object.put("phone", info.getPhone());
                object.put("email", info.getEmail());
                object.put("photo", info.getPic());
                array.put(object);
            }
            rootObject.put("contacts", array);
            sendResult(rootObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
