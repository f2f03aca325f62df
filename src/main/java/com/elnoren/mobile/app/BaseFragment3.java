package com.elnoren.mobile.app;

import android.content.Intent;

/**
 * Fragment shown inside a FragmentContainer (a container activity or the tab host), told when it
 * is shown or hidden there.
 */
public class BaseFragment3 extends BaseFragment {

    /**
     * The fragment stack this fragment sits in: the parent fragment when it is a container (see
     * BaseFragment2), else the hosting activity.
     */
    public FragmentContainer getFragmentContainer() {
        if (getParentFragment() instanceof FragmentContainer) {
            return (FragmentContainer) getParentFragment();
        }
        // Outside a container fragment the activity must implement FragmentContainer, or this cast
        // throws. A detached fragment gets null.
        return (FragmentContainer) getActivity();
    }

    /**
     * Called when the host shows or hides this fragment.
     */
    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Inverted so subclasses see visibility. It fires only on show and hide transactions, not
        // on resume or pause.
        onVisibleChanged(!hidden);
    }

    /**
     * The host asks the fragment to show its list again (e.g. after members were added).
     */
    public void refreshAdapter(boolean isAddMemberFrag) {
    }

    /**
     * Opens a fragment page in a screen that also closes with a swipe from the left edge.
     */
    public void startFragmentForSwipeBackActivity(Intent intent) {
        startActivity(ActivityLauncher.buildIntent(getActivity(), intent, SwipeBackFragmentContainerActivity.class));
    }

    /**
     * As startFragmentForSwipeBackActivity; the result comes back to this fragment.
     */
    public void startFragmentForResultForSwipeBackActivity(Intent intent, int requestCode) {
        startActivityForResult(ActivityLauncher.buildIntent(getActivity(), intent, SwipeBackFragmentContainerActivity.class), requestCode);
    }
}
