package com.elnoren.mobile.group;

import android.os.Bundle;

import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.group.branch.GroupMarketFragment;

/**
 * The groups home opened from the feed's create menu: hosts the group market, where a group is
 * picked (and joined) to post in.
 */
public class HomeGroupContainerActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After recreation the fragment manager restores the market
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GroupMarketFragment()).commit();
        }
    }
}
