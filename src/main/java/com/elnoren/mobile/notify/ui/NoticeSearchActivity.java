/*
 * Notice search screen: it sets the shared group search activity to non-choosing mode and search
 * type 9, then supplies NoticeListFragment2 as the search fragment.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 通知搜索界面
 */
public class NoticeSearchActivity extends BaseGroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setChooseMode(false);
        searchType = 9;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new NoticeListFragment2();
    }
}
