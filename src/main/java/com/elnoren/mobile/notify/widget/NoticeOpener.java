package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;

/**
 * Opens a notice's detail page (NoticeDetailFragment in NoticeBodyActivity) for a result.
 */
public class NoticeOpener {

    /**
     * The detail page reads the notice from the "notice" extra. Its result comes back to
     * activity's onActivityResult under requestCode.
     */
    public static void openNotice(NoticeInfo notice, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NoticeBodyActivity.class);
        intent.putExtra("notice", notice);
        activity.startActivityForResult(intent, requestCode);
    }
}
