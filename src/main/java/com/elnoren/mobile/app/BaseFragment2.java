package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.mobile.R;

/**
 * A fragment that stacks child fragments in its own view: the first one added is the bottom page,
 * later ones go above it and back removes them again.
 */
public class BaseFragment2 extends BaseFragment implements FragmentContainer {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // Child fragments go into this view by id. The child manager looks the id up inside this
        // fragment's view, so several such fragments can share it.
        view.setId(R.id.child_fragment_container);
        return view;
    }

    @Override
    public void addFragment(Fragment fragment, boolean animate) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.add(R.id.child_fragment_container, fragment);
        // The bottom page stays when back is pressed; the pages above it can be popped.
        if (manager.findFragmentById(R.id.child_fragment_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public boolean canGoBack() {
        // Only pages above the bottom one are counted, since the bottom add never joins the back
        // stack.
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean onBackPressed() {
        Fragment top = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
        // The top page gets the back key first. Only if it declines is the stack popped, and with
        // just the bottom page left the key goes on to the host.
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return true;
        }
        if (canGoBack()) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
