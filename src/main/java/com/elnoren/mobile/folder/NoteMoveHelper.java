package com.elnoren.mobile.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.SelectFolderActivity;
import com.gartetor.common.JsonParser;

/**
 * Moves the note being edited to another folder or group: opens the folder picker, takes a
 * recent target (a ForwardHistory) as the new place, and remembers the last folder used.
 */
public class NoteMoveHelper {

    /** The request code the note editor reads the picked folder under. */
    public static final int REQUEST_SELECT_NOTEBOOK = 888;

    /**
     * The recent folder is kept as a cid string under this file and key, with "-1" meaning the
     * root.
     */
    private static final String PREFS_NAME = "note_move";
    private static final String KEY_RECENT_FOLDER = "recent_folder";

    public interface MoveCallback {
        void onNoteBookMoved(NoteBook book, boolean succeed);

        void onGroupMoved(Group group, boolean succeed);
    }

    /**
     * Opens the folder picker with the current folder (cid, "-1" for the root) marked.
     */
    public static void openMoveFolder(Activity activity, String oldFolderId) {
        Intent intent = new Intent(activity, SelectFolderActivity.class);
        // SelectFolderActivity reads the current folder under this key. The picked folder comes
        // back to the caller's onActivityResult under REQUEST_SELECT_NOTEBOOK.
        intent.putExtra("curNoteBookCid", oldFolderId);
        activity.startActivityForResult(intent, REQUEST_SELECT_NOTEBOOK);
    }

    /**
     * Opens the topic editor of the group, where the note goes on as a topic.
     */
    public static void moveToGroup(Activity activity, Group group) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", ExtraConstants.FROM_NOTE);
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    /**
     * Moves to a recent target: target type 1 is a group, 2 a notebook. With openGroup false a
     * group target is only reported, not opened.
     */
    public static void moveByHistory(Activity activity, ForwardHistory history, MoveCallback callback,
            boolean openGroup) {
        // Any target type other than 1 is handled as a notebook. The stored object is used when
        // present. Otherwise it is rebuilt from the saved JSON, which may give null.
        if (history.getTargetType() == 1) {
            Group group = history.getGroup() != null ? history.getGroup()
                    : JsonParser.getInstance().fromJson(history.getJson(), Group.class);
            // A group that neither source yields is reported with null and false, and nothing is
            // opened.
            boolean succeed = group != null;
            if (succeed && openGroup) {
                moveToGroup(activity, group);
            }
            callback.onGroupMoved(group, succeed);
        } else {
            NoteBook book = history.getNoteBook() != null ? history.getNoteBook()
                    : JsonParser.getInstance().fromJson(history.getJson(), NoteBook.class);
            // Only a resolved notebook becomes the recent folder. On failure the callback still
            // runs, with null and false.
            if (book != null) {
                saveRecentFolder(activity, book.getCid());
            }
            callback.onNoteBookMoved(book, book != null);
        }
    }

    /**
     * Remembers the folder a note was last saved into ("-1" for the root).
     */
    public static void saveRecentFolder(Context context, String cid) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_RECENT_FOLDER, cid).apply();
    }
}
