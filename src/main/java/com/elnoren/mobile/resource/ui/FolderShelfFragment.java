package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.FolderInfo;

import java.util.ArrayList;

/**
 * A folder shelf resource: the resources of its folder, under the folder's name (or title when
 * given). The groups passed along are not listed here.
 */
public class FolderShelfFragment extends ResourceFolderFragment {

    public static FolderShelfFragment newInstance(FolderInfo folder, String title, ArrayList<Group> groups) {
        FolderShelfFragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        // A given title wins over the folder's name; with neither, no title is set.
        args.putString("folderName", title != null ? title : folder == null ? null : folder.getFolderName());
        // With no folder, pid 0 is stored.
        args.putLong("pid", folder == null ? 0 : folder.getCfid());
        fragment.setArguments(args);
        return fragment;
    }
}
