package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 通知其他阅读者的搜索页面
 */
public class NoticeOtherReadersSearchActivity extends BaseGroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchOption(true);
        searchType = 4;
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new OtherReadersSearchFragment();
    }

}
