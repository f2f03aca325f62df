package com.elnoren.mobile.app;

import android.content.Intent;
import android.view.View;

import com.gartetor.util.ActivityUtils;

/**
 * Screen that can open fragment pages: an intent naming a fragment class is shown in a
 * FragmentContainerActivity (see ActivityLauncher), one naming an activity starts it directly.
 */
public class AppBaseActivity extends BaseActivity {

    /**
     * Started from this activity, so no new-task flag is added.
     */
    public void startFragment(Intent intent) {
        ActivityLauncher.start(this, intent);
    }

    /**
     * The result comes back to this activity even when the intent names a fragment shown in the
     * container.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ActivityLauncher.startForResult(this, intent, requestCode);
    }

    public void showSoftInput(View view) {
        ActivityUtils.showSoftInput(this, view);
    }
}
