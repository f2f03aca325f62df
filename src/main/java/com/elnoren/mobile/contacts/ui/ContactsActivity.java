/*
 * Hosts the main contacts screen. It adds a ContactsMainFragment only on first creation, because
 * after a recreation the fragment manager restores the fragment it already holds.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.core.CoreBaseActivity;
import com.elnoren.mobile.R;

public class ContactsActivity extends CoreBaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, ContactsMainFragment.newInstance()).commit();
        }
    }
}
