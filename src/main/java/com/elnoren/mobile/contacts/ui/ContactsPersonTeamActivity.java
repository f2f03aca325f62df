/*
 * Shows the organisation's staff tree by writing the fragment class name and its display options
 * into the launch intent before FragmentContainerActivity.onCreate runs; it also clears
 * BuildPersonActivity's shared hasResult flag.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.common.ExtraConstants;

/**
 * 我的组织人员架构
 */
public class ContactsPersonTeamActivity extends FragmentContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String className = ContactsPersonTeamFragment.class.getName();
        getIntent().putExtra("fragment", className);
        getIntent().putExtra("showDeptList", true);
        getIntent().putExtra("showSearchHeader", true);
        getIntent().putExtra(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_SELECTDEPT);
        BuildPersonActivity.hasResult = false;
        super.onCreate(savedInstanceState);
    }
}
