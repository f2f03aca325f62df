package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.os.Bundle;

/**
 * The contacts main page ContactsActivity hosts: the organization's departments and people, or,
 * when the activity was opened with extras (a "dept", pick mode), that page.
 */
public class ContactsMainFragment extends ContactsListFragment {

    public static ContactsMainFragment newInstance() {
        ContactsMainFragment fragment = new ContactsMainFragment();
        Bundle args = new Bundle();
        // Defaults only; same-named extras from the activity's intent replace them in onAttach.
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            // putAll overwrites existing keys, so the caller's extras win over showDeptList and
            // showSearchHeader.
            getArguments().putAll(extras);
        }
    }
}
