package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The notice body screen: NoticeDetailFragment, with the intent's extras ("notice" or "noticeId")
 * as its arguments.
 */
public class NoticeBodyActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_FRAGMENT, NoticeDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * The detail page opens its editors (reply, edit, forward...) through this activity, so their
     * results are handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (requestCode >> 16 == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
