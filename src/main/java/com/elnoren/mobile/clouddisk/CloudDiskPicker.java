package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import com.elnoren.mobile.R;

/**
 * Asks where a file comes from: the cloud disk or the web.
 */
public class CloudDiskPicker {

    private final PopupMenu menu;
    private PickerListener listener;

    public CloudDiskPicker(Activity activity, View anchor) {
        menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, R.string.cloud_disk_pick_cloud);
        menu.getMenu().add(0, 1, 1, R.string.cloud_disk_pick_web);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                if (listener != null) {
                    if (item.getItemId() == 0) {
                        listener.onPickCloudDisk();
                    } else {
                        listener.onPickWeb();
                    }
                }
                return true;
            }
        });
    }

    public void show() {
        menu.show();
    }

    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }

    public interface PickerListener {
        void onPickCloudDisk();

        void onPickWeb();
    }
}
