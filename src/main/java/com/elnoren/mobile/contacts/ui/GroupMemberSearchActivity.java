/*
 * Group member search screen that shows its results in a GroupMemberListFragment. The search flag
 * and type 4 are set before the base onCreate so they are in place when it runs, and back handling
 * is left to the base class.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 搜索群成员
 */
public class GroupMemberSearchActivity extends BaseGroupSearchActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchFlag(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new GroupMemberListFragment();
    }
}
