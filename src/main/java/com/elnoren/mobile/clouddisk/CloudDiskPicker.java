package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.View;

/**
 * Asks where a file comes from: the cloud popup's 云盘 picks from the cloud disk, its 电脑上传 from
 * the web.
 */
public class CloudDiskPicker extends CloudPopupMenu {

    public CloudDiskPicker(Context context, View anchor) {
        super(context, anchor);
    }

    public void setPickerListener(PickerListener listener) {
        setListener(listener);
    }

    /** The task board names the two choices onPickCloudDisk/onPickWeb, the old mission board
     * onPickFromFileList/onPickFromWeb: each implements its pair. */
    public interface PickerListener extends MenuActionListener {
        default void onPickCloudDisk() {
        }

        default void onPickWeb() {
        }

        default void onPickFromFileList() {
        }

        default void onPickFromWeb() {
        }

        @Override
        default void onCloudClick() {
            // Both names are called so either pair works. An implementer overriding both methods
            // of a pair acts twice per tap.
            onPickCloudDisk();
            onPickFromFileList();
        }

        @Override
        default void onPcCloudClick() {
            onPickWeb();
            onPickFromWeb();
        }

        /**
         * Choosing a phone file does nothing in this picker.
         */
        @Override
        default void onPhoneFileClick() {
        }
    }
}
