/*
 * Search screen for unread readers to remind: fixes search mode and type 33 before the base
 * onCreate runs, and supplies GroupMsgUnReadersFragment to show the results.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

public class GroupMsgUnReadersRemindSearchActivity extends BaseGroupSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchMode(true);
        searchType = 33;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new GroupMsgUnReadersFragment();
    }
}
