package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * 群组列表: the contacts list with its departments and groups, opened by a web page
 * (OpenContactsProtocol). The caller's extras ("from", "refresh") reach the list as arguments.
 */
public class GroupListActivity extends FragmentContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ContactsListFragment.class.getName());
        getIntent().putExtra("showDeptList", true);
        // Put into the intent before super.onCreate so they are there when it is read; they
        // replace any same-named extra from the caller.
        super.onCreate(savedInstanceState);
    }
}
