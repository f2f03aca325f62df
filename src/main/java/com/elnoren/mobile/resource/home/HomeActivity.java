/*
 * Hosts a single HomeFragment in home mode inside a container view built in code, and passes back
 * presses to that fragment first.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;

/**
 * The selected unit's home page on its own screen: HomeFragment in home mode.
 */
public class HomeActivity extends AppBaseActivity {

    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After a configuration change the fragment manager has already re-added the old fragment,
        // so it is looked up first. Adding another would stack two home pages.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstanceWithFlag(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment reports that it did not consume the press.
        if (homeFragment == null || !homeFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
