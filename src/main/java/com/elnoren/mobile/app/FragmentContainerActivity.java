package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts the fragment whose class name is in the "fragment" extra; the intent's extras become its
 * arguments. Fragments it opens later stack above it, and back pops them first.
 */
public class FragmentContainerActivity extends BaseActivity2 implements FragmentContainer {

    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager restores the stack itself after a recreation.
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(EXTRA_FRAGMENT);
            if (className == null) {
                // With no fragment class there is nothing to show, so the screen closes at once.
                finish();
                return;
            }
            // The class needs a public no-argument constructor or this throws. All extras,
            // "fragment" included, become its arguments.
            Fragment fragment = Fragment.instantiate(this, className, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens the shown fragment started through this activity answer here; hand it on (a
        // fragment's own requests already came back to it).
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only codes with the upper 16 bits clear are handed on: 5 is, 0x10005 is not.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void addFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // Unlike the first fragment from onCreate, every page added here joins the back stack, so
        // back pops it and canGoBack counts it.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean canGoBack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = manager.findFragmentById(android.R.id.content);
        // If the top page declines, the default pops the back stack or, when it is empty, closes
        // the screen.
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
