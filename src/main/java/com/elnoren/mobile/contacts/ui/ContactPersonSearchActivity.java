/*
 * Contact search screen that shows its results in a ContactsListFragment, with the search flag and
 * search type 4 set before the base class's onCreate runs.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 搜索联系人
 */
public class ContactPersonSearchActivity extends BaseSearchActivity {
    @Override
    protected SearchFragment createSearchFragment() {
        return new ContactsListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchFlag(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }
}
