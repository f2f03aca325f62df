/*
 * Group search in choose mode with search type 2 and SelGroupSearchProvider as the fragment. After
 * base setup, a selectedListGroup extra, read as false when absent, hides the footer while choose
 * mode is on.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.search.SearchFragment;

public class SelGroupSearchActivity extends BaseGroupSearchActivity {

    boolean selectedListGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setChooseMode(true);
        searchType = 2;

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedListGroup = extras.getBoolean("selectedListGroup", false);
        }

        if(chooseMode && selectedListGroup) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected SearchFragment createSearchFragment() {
        return new SelGroupSearchProvider();
    }
}
