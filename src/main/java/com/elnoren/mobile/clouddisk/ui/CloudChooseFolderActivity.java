package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Hosts FolderPickerFragment with the launch extras (mode, moveList, parentItem, token,
 * yunPanType); subfolders stack above it and back pops them first. The picker's "folder" result
 * comes back to the caller.
 */
public class CloudChooseFolderActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the fragment name is in the intent when the container
        // starts.
        getIntent().putExtra(EXTRA_FRAGMENT, FolderPickerFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
