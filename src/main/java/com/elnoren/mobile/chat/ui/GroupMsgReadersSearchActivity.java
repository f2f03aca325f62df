/*
 * Search screen over a message's readers: the intent's "read" flag selects search type 32 when
 * true and 33 otherwise, with both the mode and the type fixed before the base onCreate runs, and
 * GroupMsgReadersFragment shows the results.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

public class GroupMsgReadersSearchActivity extends BaseGroupSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchMode(true);
        if (getIntent().getBooleanExtra("read", false)) {
            searchType = 32;
        } else {
            searchType = 33;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new GroupMsgReadersFragment();
    }
}
