package com.elnoren.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.dao.ResourceDao2;

import java.util.List;

/**
 * Lets the user pick one of their resource folders as the target of a move.
 */
public class ResourceMover {

    private static final String CATA_FOLDER = "100000014";

    public interface MoveCallback {
        /** folder is the chosen folder resource, or null for the top level. */
        void onMoved(Resource folder);
    }

    /**
     * Offers the top level and every folder the current user has stored, then calls back with the
     * one picked; nothing is called back when the dialog is dismissed.
     */
    public static void selectFolder(Activity activity, final MoveCallback callback) {
        String owner = LoginManager.getInstance(activity).getCurrentUser().getId();
        // Read on the calling thread. The order of this list is the order the dialog shows.
        final List<Resource> folders = ResourceDao2.getInstance(activity).getByOwnerAndCata(owner, CATA_FOLDER);
        // Slot 0 is the top level, so folder i sits at index i + 1. With two folders there are
        // three names.
        String[] names = new String[folders.size() + 1];
        names[0] = "根目录";
        for (int i = 0; i < folders.size(); i++) {
            names[i + 1] = ResourceUtils.parseFolderInfo(folders.get(i)).getFolderName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择文件夹")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Undoes the one-slot shift. For example, which = 2 picks folders.get(1),
                        // and which = 0 gives null for the top level.
                        callback.onMoved(which == 0 ? null : folders.get(which - 1));
                    }
                })
                .show();
    }
}
