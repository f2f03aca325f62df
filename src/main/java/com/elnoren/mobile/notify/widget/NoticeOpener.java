package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeDetailFragment;

/**
 * Opens a notice's detail page (NoticeDetailFragment in a FragmentContainerActivity) for a result.
 */
public class NoticeOpener {

    public static void openNotice(NoticeInfo notice, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, NoticeDetailFragment.class.getName());
        intent.putExtra("notice", notice);
        activity.startActivityForResult(intent, requestCode);
    }
}
