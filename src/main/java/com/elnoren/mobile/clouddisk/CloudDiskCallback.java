package com.elnoren.mobile.clouddisk;

/**
 * Choice made in the "attach from cloud" menu (CloudPopupMenu): the cloud disk, upload from a
 * PC through the web page, or a file of the phone.
 */
public interface CloudDiskCallback extends CloudPopupMenu.MenuActionListener {
    void onSelectCloudDisk();

    void onSelectWebUpload();

    void onSelectLocalFile();

    @Override
    default void onCloudClick() {
        onSelectCloudDisk();
    }

    @Override
    default void onPcCloudClick() {
        onSelectWebUpload();
    }

    @Override
    default void onPhoneFileClick() {
        onSelectLocalFile();
    }
}
