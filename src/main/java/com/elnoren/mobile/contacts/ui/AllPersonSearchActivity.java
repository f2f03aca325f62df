/*
 * Search screen over all persons, built on BaseGroupSearchActivity. It switches search on and sets
 * searchType 4, supplies an AllPersonSearchFragment for the results, and picks the hint text from
 * the EXTRA_FROM intent extra.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.search.SearchFragment;

/**
 * 全部人员搜索
 */
public class AllPersonSearchActivity extends BaseGroupSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, so they are already in place while the base
        // class's onCreate runs.
        setSearchEnabled(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new AllPersonSearchFragment();
    }

    @Override
    public String getSearchHint() {
        // Only FROM_ELNOREN_FINDING selects the finding hint; any other source, or a missing
        // extra, gets the generic hint.
        int flag = getIntent().getIntExtra(ExtraConstants.EXTRA_FROM, 0);
        String hint;
        if (flag == ExtraConstants.FROM_ELNOREN_FINDING) {
            hint = getString(R.string.elnoren_finding);
        } else {
            hint = getString(R.string.elnoren_finding_hint);
        }
        return hint;
    }
}
