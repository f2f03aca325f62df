package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 通知收件人（已读/未读）的搜索页面
 */
public class NoticeReadersSearchActivity extends BaseGroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchOption(true);
        Intent intent = getIntent();
        boolean isReadPage = intent.getBooleanExtra("read", false);
        if (isReadPage) { // 已读页面
            searchType = 16;
        } else { // 未读页面
            searchType = 17;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new ReadersFragment();
    }

}
