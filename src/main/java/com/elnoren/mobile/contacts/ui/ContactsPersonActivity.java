package com.elnoren.mobile.contacts.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseFragment;

/**
 * The contacts screen a department (extra "dept") or the home app entry opens: ContactsActivity,
 * whose list page takes this intent's extras (dept, pick mode, picked people) as its arguments.
 * The list starts sub-departments through this activity, so their results and back are handed to
 * it.
 */
public class ContactsPersonActivity extends ContactsActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Started by the page through this activity (a fragment's own requests come back to it).
        if ((requestCode >> 16) != 0) {
            return;
        }
        // Every attached fragment receives the result, including ones that did not start the
        // request.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The first fragment that handles back stops the loop and keeps the activity open.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
