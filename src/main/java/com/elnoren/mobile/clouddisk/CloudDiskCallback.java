package com.elnoren.mobile.clouddisk;

/**
 * Choice made in the "attach from cloud" menu (CloudPopupMenu): the cloud disk, upload from a
 * PC through the web page, or a file of the phone.
 */
public interface CloudDiskCallback extends CloudPopupMenu.MenuActionListener {
    /** Implementers override either these three or the on...Click ones the course helper uses. */
    default void onSelectCloudDisk() {
        // Each onSelect method defaults to its on...Click twin. If an implementer overrides
        // onSelect without calling the default, the on...Click method is never reached.
        onCloudDiskClick();
    }

    default void onSelectWebUpload() {
        onWebViewerClick();
    }

    default void onSelectLocalFile() {
        onFileManagerClick();
    }

    default void onCloudDiskClick() {
    }

    default void onWebViewerClick() {
    }

    default void onFileManagerClick() {
    }

    @Override
    default void onCloudClick() {
        // Menu events pass through the onSelect methods first, so either trio works.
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
