package com.elnoren.mobile.note.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.reader.CBook;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Opens the note editor (CreateNoteActivity, which hosts CreateNoteFragmentNew) for a new note
 * from other screens (meetings, live, the reader), with the editor options as its arguments.
 */
public class NoteLauncher {

    private final Context context;

    public NoteLauncher(Context context) {
        this.context = context;
    }

    /**
     * Opens the editor with the attachments and pictures; releateId ties the draft to its source.
     */
    public void createNote(int loadType, String releateId, ArrayList<Attachment> attachments,
                           boolean editMode, boolean personGroupDynamic, boolean saveDraft,
                           boolean canChangeFolder, boolean showSaveDraftPrompt,
                           ArrayList<? extends Parcelable> pictures) {
        // Started from any Context, with no result expected.
        ActivityLauncher.start(context, buildIntent(context, loadType, releateId, attachments, editMode,
                personGroupDynamic, saveDraft, canChangeFolder, showSaveDraftPrompt, pictures));
    }

    /**
     * Stores content as a draft note and opens it in the editor for a result; needReturnData asks
     * the editor to return the saved note as the extra "note". The page mark and book the note is
     * about go along and come back with it (CreateNoteActivity.finish), for the reader to tie them.
     */
    public static void loadNoteBookAndCreate(Activity activity, int loadType, String releateId,
                                             ArrayList<Attachment> attachments, boolean editMode,
                                             boolean personGroupDynamic, boolean saveDraft,
                                             boolean canChangeFolder, boolean showSaveDraftPrompt,
                                             ArrayList<? extends Parcelable> pictures, boolean needReturnData,
                                             int requestCode, String content, PageMark pageMark, CBook book) {
        Note note = new Note();
        // A fresh random cid on every call, so two calls never produce notes with the same cid.
        note.setCid(UUID.randomUUID().toString());
        note.setContent(content);
        note.setAttachment(attachments);
        note.setEditStatus(5);
        note.setRelationId(releateId);
        note.setCreateTime(System.currentTimeMillis());
        // Saved before the intent is built, so the editor gets a note that has already been handed
        // to NoteDao.
        NoteDao.getInstance(activity).saveNote(note);

        Intent intent = buildIntent(activity, loadType, releateId, attachments, editMode, personGroupDynamic,
                saveDraft, canChangeFolder, showSaveDraftPrompt, pictures);
        intent.putExtra("note", note);
        // Only with needReturnData does the editor return the saved note as "note".
        intent.putExtra("needReturnData", needReturnData);
        // The page mark and book travel with the intent only so they come back with the result for
        // the reader.
        intent.putExtra("pageMark", pageMark);
        intent.putExtra("cBook", book);
        ActivityLauncher.startForResult(activity, intent, requestCode);
    }

    private static Intent buildIntent(Context context, int loadType, String releateId,
                                      ArrayList<Attachment> attachments, boolean editMode,
                                      boolean personGroupDynamic, boolean saveDraft, boolean canChangeFolder,
                                      boolean showSaveDraftPrompt, ArrayList<? extends Parcelable> pictures) {
        // These keys, "releateId" spelled as it is, must match the names the editor reads its
        // options by; renaming one here alone loses that option.
        Bundle args = new Bundle();
        args.putInt("loadType", loadType);
        args.putString("releateId", releateId);
        // attachments and pictures may be null; the Bundle then holds null under those keys.
        args.putParcelableArrayList("listAttachment", attachments);
        args.putBoolean("editMode", editMode);
        args.putBoolean("isPersonGroupDynamic", personGroupDynamic);
        args.putBoolean("isSaveDraft", saveDraft);
        args.putBoolean("canChangeFolder", canChangeFolder);
        args.putBoolean("isShowSaveDraftPmt", showSaveDraftPrompt);
        args.putParcelableArrayList("pictureList", pictures);
        Intent intent = new Intent(context, CreateNoteActivity.class);
        intent.putExtras(args);
        return intent;
    }
}
