/*
 * Sets up the shared group search activity in choose mode with search type 4 and
 * NoticeUnReadersSearchProvider as its fragment; both settings are made before super.onCreate
 * runs.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 通知未读
 * <p/>
 * 搜索
 */
public class NoticeUnReadersSearchActivity extends BaseGroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setChooseMode(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new NoticeUnReadersSearchProvider();
    }
}
