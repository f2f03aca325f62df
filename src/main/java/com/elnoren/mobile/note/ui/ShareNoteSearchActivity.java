/*
 * Search screen for shared notes that shows results in a ShareNoteFragment. searchType and the
 * search flag are set before super.onCreate runs.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

public class ShareNoteSearchActivity extends BaseGroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 5;
        setSearchEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new ShareNoteFragment();
    }

}
