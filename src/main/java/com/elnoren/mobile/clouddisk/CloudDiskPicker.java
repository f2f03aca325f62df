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
                        listener.onPickFromFileList();
                    } else {
                        listener.onPickWeb();
                        listener.onPickFromWeb();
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

    /** The task board names the two choices onPickCloudDisk/onPickWeb, the old mission board
     * onPickFromFileList/onPickFromWeb: each implements its pair. */
    public interface PickerListener {
        default void onPickCloudDisk() {
        }

        default void onPickWeb() {
        }

        default void onPickFromFileList() {
        }

        default void onPickFromWeb() {
        }
    }
}
