/*
 * Builds its content in code: the first login fragment goes into android.R.id.content, and a
 * hidden, centered ProgressBar sits over it for setLoading. showFragment replaces the current page
 * and records the change on the back stack, so the back key returns to the page before.
 */
package com.elnoren.mobile.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the login fragments: the password login first, the others (phone, third party) on top
 * of it with back navigation.
 */
public class LoginActivity extends AppCompatActivity {

    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingBar = new ProgressBar(this);
        loadingBar.setVisibility(View.GONE);
        addContentView(loadingBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment itself, and adding it again would stack two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, LoginFragment.newInstance()).commit();
        }
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    public void setLoading(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Fragments that replace content later add their views after the bar, so the bar is raised
        // again to stay on top of them.
        loadingBar.bringToFront();
    }
}
