package com.elnoren.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: back handling for the hosting container, fragment pages opened
 * through ActivityLauncher, and the soft keyboard.
 */
public class BaseFragment extends Fragment {

    /**
     * Called by the hosting container on the back key; true when the fragment consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True while the fragment has a page of its own to go back to.
     */
    public boolean canGoBack() {
        return false;
    }

    /**
     * True once the fragment is detached, being removed, or its activity is closing.
     */
    public boolean isFinishing() {
        // A null activity counts as finishing, so callers can skip work before touching it.
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached();
    }

    public void startFragment(Intent intent) {
        ActivityLauncher.start(getActivity(), intent);
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        startActivityForResult(ActivityLauncher.buildIntent(getActivity(), intent), requestCode);
    }

    public void hideSoftInput() {
        if (getActivity() == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
        // With no focused view in the activity, the fragment's root gives the window token. With
        // neither, nothing is hidden.
        View view = focus != null ? focus : getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(View view) {
        // Focus comes first, since the keyboard opens only for the focused view. SHOW_IMPLICIT is
        // a request the system may decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
