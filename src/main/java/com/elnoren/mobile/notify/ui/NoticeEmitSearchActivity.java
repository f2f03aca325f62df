package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 通知发布时使用的搜索页面
 */
public class NoticeEmitSearchActivity extends BaseGroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchOption(false);
        searchType = 9;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new NoticeListFragment();
    }

}
