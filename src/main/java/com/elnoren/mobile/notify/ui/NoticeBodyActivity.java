package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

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
}
