/*
 * Decides what happens to a note left over for a given cid, either silently or by asking the user
 * through a bottom dialog. checkLastNote looks the note up, then either keeps a copy under a new
 * cid, shows the dialog, or reports that nothing is needed. The singleton shares one NoteDao, one
 * dialog and one SaveCallback across calls, and the dialog's buttons map to onSaved, onDiscarded
 * and onDismissed. Keeping a copy deletes the stored note, re-saves it under a fresh UUID cid with
 * editStatus 3, and starts a search for that cid.
 */
package com.elnoren.mobile.note.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityTracker;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.sync.NoteSearcher;
import com.elnoren.mobile.note.ui.NoteSaveDialog;
import com.gartetor.util.StringUtils2;

import java.util.List;
import java.util.UUID;

public class NoteSaveHelper {

    private static NoteSaveHelper instance;
    private NoteDao noteDao;
    private NoteSaveDialog dialog;
    private String pendingTag = "";
    private int sourceType;

    public interface SaveCallback {
        void onSaved();

        void onDiscarded();

        void onDismissed();

        void onNoSaveNeeded();
    }

    private SaveCallback callback;

    public static NoteSaveHelper getInstance() {
        if (instance == null) {
            instance = new NoteSaveHelper();
        }
        return instance;
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    public void checkLastNote(final Context context, int sourceType, String cid, boolean saveDialog, final boolean saveCopy) {
        // noteDao is assigned here, so checkLastNote must run before the dialog actions or
        // saveNoteCopy, since they use this DAO.
        noteDao = NoteDao.getInstance(context);
        if (!StringUtils2.isEmpty(cid)) {
            // The values 5 and cid are passed to the DAO as given. Only the first note returned is
            // used.
            List<Note> note = noteDao.getNotes(5, cid);
            if (note != null && !note.isEmpty()) {
                // Without a dialog the copy is kept only when saveCopy is true. onNoSaveNeeded is
                // reported in both cases.
                if (!saveDialog) {
                    if (saveCopy) {
                        saveNoteCopy(note.get(0), context);
                    }
                    if (callback != null) {
                        callback.onNoSaveNeeded();
                    }
                } else {
                    showSaveDialog(note.get(0), sourceType, context);
                }
            } else {
                if (callback != null) {
                    callback.onNoSaveNeeded();
                }
            }
        } else {
            if (callback != null) {
                callback.onNoSaveNeeded();
            }
        }
    }

    private void showSaveDialog(final Note note, int sourceType, final Context context) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // With no top activity the dialog is not shown and no callback fires.
        if (activity == null) return;
        // The dialog is built once and reused, so its title reflects the sourceType of the first
        // call that built it.
        if (dialog == null) {
            dialog = new NoteSaveDialog(context);
            if (sourceType == 3) {
                dialog.setTitle("是否保存读书笔记？");
            } else if (sourceType == 4) {
                dialog.setTitle("是否保存课堂笔记？");
            } else {
                dialog.setTitle("是否保存笔记？");
            }
            dialog.setPrimaryText(context.getString(R.string.note_Save));
        }
        // The listener is replaced on every showing, so the buttons always act on the note passed
        // to this call.
        dialog.setListener(new NoteSaveDialog.OnActionListener() {

            @Override
            public void onPrimaryAction() {
                // "Save" keeps the stored note as a copy, while "discard" deletes it.
                saveNoteCopy(note, context);
                if (callback != null) {
                    callback.onSaved();
                }
            }

            @Override
            public void onSecondaryAction() {
                // Discarding deletes the note outright, with no copy kept.
                noteDao.deleteNote(note);
                if (callback != null) {
                    callback.onDiscarded();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void saveNoteCopy(Note lastNote, Context context) {
        // The note is deleted while it still carries its old cid, then saved again under a new
        // random cid with editStatus 3.
        noteDao.deleteNote(lastNote);
        lastNote.setCid(UUID.randomUUID().toString());
        lastNote.setEditStatus(3);
        noteDao.saveNote(lastNote);
        NoteSearcher.getInstance(context).search(lastNote.getCid(), null);
    }
}
