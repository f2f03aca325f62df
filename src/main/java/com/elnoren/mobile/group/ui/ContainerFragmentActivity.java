package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.AppBaseActivity;

/**
 * Hosts the fragment whose class name is in the "class" extra, with the "data" bundle as its
 * arguments.
 */
public class ContainerFragmentActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("class"),
                    getIntent().getBundleExtra("data"));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
