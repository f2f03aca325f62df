package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

/**
 * The contacts main page ContactsActivity hosts: the organization's departments and people.
 */
public class ContactsMainFragment extends ContactsListFragment {

    public static ContactsMainFragment newInstance() {
        ContactsMainFragment fragment = new ContactsMainFragment();
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        fragment.setArguments(args);
        return fragment;
    }
}
