/*
 * Handles CLIENT_OPEN_CONTACTSDEPARTMENT by parsing the JSON argument into a
 * ContactsDepartmentInfo and opening the member list for that department. Empty input or a null
 * parse result opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.ui.SystemContactsActivity;
import com.elnoren.mobile.contacts.ui.ContactsListFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.JsonParser;
import com.gartetor.ui.WebClient;

/**
 * 打开某个部门的成员列表
 *
 */
@JsProtocol(value = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class OpenContactsDepartmentProtocol extends BaseProtocol {
    /**
     * Request code that the base class derives from the SystemContactsActivity class name.
     */
    private final int requestCode = getRequestCode(SystemContactsActivity.class.getName());

    public OpenContactsDepartmentProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        openDepartment(json);
    }

    private void openDepartment(String json) {
        if (!TextUtils.isEmpty(json)) {
            ContactsDepartmentInfo dept = JsonParser
                    .getInstance().fromJson(json, ContactsDepartmentInfo.class);
            if (dept != null) {
                // The member list receives the department as the parcelable "dept", along with the
                // fixed values newTeamDept = 2 and EXTRA_FROM3 = CODE_20.
                Bundle args = new Bundle();
                args.putParcelable("dept", dept);
                args.putInt("newTeamDept", 2);
                args.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_20);
                // 跳转到成员列表
                Intent intent = new Intent(activity, ContactsListFragment.class);
                intent.putExtras(args);
                // Started through the base class's startIntent rather than startActivityForResult,
                // so no result is routed back to the page here.
                startIntent(intent);
            }
        }
    }
}
