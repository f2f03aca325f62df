package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton store of the signed-in user's notes (table note of NoteDbHelper). editStatus tells the
 * sync state: 0 in sync with the server, 1 changed locally, 2 deleted locally, 3 kept copy,
 * 5 draft. The owner is the uid read at creation and again by onLogin.
 */
public class NoteDao {

    /**
     * Created once per process by getInstance; every later call returns this object.
     */
    private static NoteDao instance;

    private final Context context;
    private final NoteDbHelper dbHelper;
    /**
     * Every query filters on this uid and toValues writes it, so it changes only through onLogin.
     */
    private String owner;

    private NoteDao(Context context) {
        this.context = context;
        this.dbHelper = NoteDbHelper.getInstance(context);
        onLogin();
    }

    public static synchronized NoteDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds on to an Activity.
            instance = new NoteDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Switches to the user who just signed in.
     */
    public void onLogin() {
        // Rows of the previous user stay in the table but no longer match any query here.
        owner = ApiUrls.getUid(context);
    }

    public Note getNote(String cid) {
        // (owner, cid) is the primary key, so this matches at most one row.
        List<Note> notes = query("owner = ? AND cid = ?", new String[]{owner, cid});
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * The notes with this edit status that belong to relationId (e.g. 5 and a note's cid gives
     * its drafts).
     */
    public List<Note> getNotes(int editStatus, String relationId) {
        return query("owner = ? AND editStatus = ? AND relationId = ?",
                new String[]{owner, String.valueOf(editStatus), relationId});
    }

    /**
     * The notes listed in a notebook (the root when cid is empty): neither deleted nor drafts.
     */
    public List<Note> getNotesOfNoteBook(String notebookCid) {
        // A null or empty notebook cid means the root, which holds rows whose notebookCid is NULL
        // or ''.
        if (notebookCid == null || notebookCid.isEmpty()) {
            return query("owner = ? AND (notebookCid IS NULL OR notebookCid = '') AND editStatus NOT IN (2, 5)",
                    new String[]{owner});
        }
        return query("owner = ? AND notebookCid = ? AND editStatus NOT IN (2, 5)", new String[]{owner, notebookCid});
    }

    /**
     * Notes whose title or text contains the key.
     */
    public List<Note> getNotes(String searchKey) {
        // The key is wrapped, not escaped: "abc" becomes "%abc%", and a % or _ inside the key
        // keeps its LIKE meaning.
        String like = "%" + searchKey + "%";
        return query("owner = ? AND (title LIKE ? OR content LIKE ?)", new String[]{owner, like, like});
    }

    /**
     * The stored notes among the given cids.
     */
    public List<Note> getNotesByCids(List<String> cids) {
        List<Note> notes = new ArrayList<>();
        // One query per cid. The result follows the order of cids, skips unknown ones and repeats
        // a cid given twice.
        for (String cid : cids) {
            Note note = getNote(cid);
            if (note != null) {
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * Notes changed or deleted here and not yet sent to the server (editStatus 1 or 2).
     */
    public List<Note> getLocalNotes() {
        // Deletions (2) are included so they can be sent to the server along with the changes.
        return query("owner = ? AND editStatus IN (1, 2)", new String[]{owner});
    }

    /**
     * The number of notes in sync with the server (editStatus 0).
     */
    public int getNoteCount() {
        // Counts rows only, without building Note objects.
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
                NoteDbHelper.TABLE_NOTE, "owner = ? AND editStatus = 0", new String[]{owner});
    }

    /**
     * Inserts the note or replaces the stored one with the same cid.
     */
    public boolean saveNote(Note note) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CONFLICT_REPLACE removes the row with the same (owner, cid) and inserts the new one. -1
        // means the insert failed.
        return db.insertWithOnConflict(NoteDbHelper.TABLE_NOTE, null, toValues(note),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Saves all notes in one transaction; false when any of them fails.
     */
    public boolean saveNotes(List<Note> notes) {
        // This is the helper's shared database, so the saveNote calls below run inside this
        // transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean result = true;
        db.beginTransaction();
        try {
            for (Note note : notes) {
                // The non-short-circuit &= keeps saving after a failure, so one bad note does not
                // stop the rest.
                result &= saveNote(note);
            }
            // Marked successful even when some saves returned false, so the rows that did save are
            // kept. Only an exception rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public boolean updateNote(Note note) {
        // Changes only the current owner's row. It returns false when no such cid is stored, and
        // never inserts.
        return dbHelper.getWritableDatabase().update(NoteDbHelper.TABLE_NOTE, toValues(note),
                "owner = ? AND cid = ?", new String[]{owner, note.getCid()}) > 0;
    }

    public boolean deleteNote(Note note) {
        return deleteNote(note.getCid());
    }

    public boolean deleteNote(String cid) {
        // Only the current owner's row is removed; the same cid of another user stays.
        return dbHelper.getWritableDatabase().delete(NoteDbHelper.TABLE_NOTE, "owner = ? AND cid = ?",
                new String[]{owner, cid}) > 0;
    }

    private List<Note> query(String selection, String[] args) {
        List<Note> notes = new ArrayList<>();
        // Pinned notes first (top DESC), then by sort ascending, then the newest update first.
        Cursor cursor = dbHelper.getReadableDatabase().query(NoteDbHelper.TABLE_NOTE, null, selection,
                args, null, null, "top DESC, sort ASC, updateTime DESC");
        try {
            while (cursor.moveToNext()) {
                notes.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    private ContentValues toValues(Note note) {
        ContentValues values = new ContentValues();
        // The owner always comes from the dao, never from the note.
        values.put("owner", owner);
        values.put("cid", note.getCid());
        values.put("notebookCid", note.getNotebookCid());
        values.put("title", note.getTitle());
        values.put("content", note.getContent());
        values.put("createTime", note.getCreateTime());
        values.put("updateTime", note.getUpdateTime());
        values.put("imgs", note.getImgsStr());
        values.put("top", note.getTop());
        values.put("type", note.getType());
        values.put("sort", note.getSort());
        values.put("relationId", note.getRelationId());
        values.put("version", note.getVersion());
        values.put("editStatus", note.getEditStatus());
        values.put("pictureUploaded", note.getPicture_uploaded());
        values.put("shareUrl", note.getShareUrl());
        values.put("attachments", note.getAttachments());
        values.put("tempAttachment", note.getTempAttachment_str());
        return values;
    }

    /**
     * Column names here must match toValues and the table in NoteDbHelper. A missing name gives
     * index -1 and the get call fails.
     */
    private Note fromCursor(Cursor c) {
        Note note = new Note();
        note.setCid(c.getString(c.getColumnIndex("cid")));
        note.setNotebookCid(c.getString(c.getColumnIndex("notebookCid")));
        note.setTitle(c.getString(c.getColumnIndex("title")));
        note.setContent(c.getString(c.getColumnIndex("content")));
        note.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
        note.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
        note.setImgsStr(c.getString(c.getColumnIndex("imgs")));
        note.setTop(c.getInt(c.getColumnIndex("top")));
        note.setType(c.getInt(c.getColumnIndex("type")));
        // sort is a REAL column, so it is read back as a double.
        note.setSort(c.getDouble(c.getColumnIndex("sort")));
        note.setRelationId(c.getString(c.getColumnIndex("relationId")));
        note.setVersion(c.getInt(c.getColumnIndex("version")));
        note.setEditStatus(c.getInt(c.getColumnIndex("editStatus")));
        note.setPicture_uploaded(c.getInt(c.getColumnIndex("pictureUploaded")));
        note.setShareUrl(c.getString(c.getColumnIndex("shareUrl")));
        note.setAttachments(c.getString(c.getColumnIndex("attachments")));
        note.setTempAttachment_str(c.getString(c.getColumnIndex("tempAttachment")));
        return note;
    }
}
