/*
 * Same setup as the all-person search, with search on and searchType 4 set before the base
 * onCreate, but the results come from an AttentionSelectActivity instance, which therefore has to
 * be a SearchFragment.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

public class AttentionMemberSearchActivity extends BaseGroupSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchEnabled(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new AttentionSelectActivity();
    }
}
