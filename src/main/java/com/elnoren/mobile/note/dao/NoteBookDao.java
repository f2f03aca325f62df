/*
 * Keeps one shared instance bound to the application context. Every lookup, update and delete
 * filters on the owner column, so other users' rows in the same database stay out of view;
 * getNoteBooks(null) is the only exception. Reads go through query, which sorts pinned rows first
 * (top DESC), then by sort ascending, then by newest updateTime, and maps each row with
 * fromCursor. Writes build their row with toValues, which stamps the current owner. When the
 * signed-in user changes, onLogin must be called, or the DAO keeps reading and writing under the
 * previous uid.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Singleton store of the signed-in user's notebooks (table notebook of NoteDbHelper). The owner is
 * the uid read at creation and again by onLogin. A notebook with an empty pcid is top-level.
 */
public class NoteBookDao {

    /**
     * A top-level notebook may store pcid as NULL or as '', so both forms are matched. A plain
     * "pcid = ?" test can never match NULL.
     */
    private static final String ROOT = "(pcid IS NULL OR pcid = '')";

    private static NoteBookDao instance;

    private final Context context;
    private final NoteDbHelper dbHelper;
    /**
     * Not final because onLogin replaces it. Both the selection arguments and toValues read it.
     */
    private String owner;

    private NoteBookDao(Context context) {
        this.context = context;
        this.dbHelper = NoteDbHelper.getInstance(context);
        // Sets owner before any method can use it.
        onLogin();
    }

    /**
     * synchronized so that two threads cannot each create an instance. Keeping the application
     * context avoids holding on to an Activity.
     */
    public static synchronized NoteBookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Switches to the user who just signed in.
     */
    public void onLogin() {
        owner = ApiUrls.getUid(context);
    }

    public NoteBook getNoteBook(String cid) {
        // The key (owner, cid) allows at most one match, so the first row is the only one.
        List<NoteBook> books = query("owner = ? AND cid = ?", new String[]{owner, cid});
        return books.isEmpty() ? null : books.get(0);
    }

    public boolean notebookExists(String cid) {
        return getNoteBook(cid) != null;
    }

    /**
     * The notebook with this name directly under pcid (top level when pcid is null).
     */
    public NoteBook getNoteBookByName(String pcid, String name) {
        // Only null selects the ROOT branch. An empty pcid goes to the second branch and matches
        // rows whose pcid is exactly '', not NULL ones.
        List<NoteBook> books = pcid == null
                ? query("owner = ? AND " + ROOT + " AND name = ?", new String[]{owner, name})
                : query("owner = ? AND pcid = ? AND name = ?", new String[]{owner, pcid, name});
        // The schema does not make names unique. When two siblings share a name, the first one in
        // query's order (pinned, then lowest sort) is returned.
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * The notebooks directly under pcid (the top level when pcid is null).
     */
    public List<NoteBook> queryChildren(String pcid) {
        return pcid == null
                ? query("owner = ? AND " + ROOT, new String[]{owner})
                : query("owner = ? AND pcid = ?", new String[]{owner, pcid});
    }

    public List<NoteBook> getNoteBooks() {
        return getNoteBooks(owner);
    }

    /**
     * All notebooks of the owner; a null owner gives every user's notebooks.
     */
    public List<NoteBook> getNoteBooks(String owner) {
        // A null selection has no WHERE clause, so rows of every owner come back.
        return owner == null ? query(null, null) : query("owner = ?", new String[]{owner});
    }

    /**
     * Inserts the notebook or replaces the stored one with the same cid.
     */
    public boolean saveNoteBook(NoteBook noteBook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, an existing (owner, cid) row is deleted and the new one is
        // inserted, so every column takes the new values. insertWithOnConflict returns -1 on
        // failure, which gives false.
        return db.insertWithOnConflict(NoteDbHelper.TABLE_NOTEBOOK, null, toValues(noteBook),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Stores the notebook's changes, marked changed here (editStatus 1) so the sync pushes them;
     * a new one (no cid yet) gets a cid and is added.
     */
    public boolean updateNoteBook(NoteBook noteBook) {
        // Only 0 becomes 1. Any other status, for example 2, is kept as it is.
        if (noteBook.getEditStatus() == 0) {
            noteBook.setEditStatus(1);
        }
        // A new notebook gets a random UUID and the current time as createTime, and is inserted
        // through saveNoteBook. updateTime is not set here.
        if (TextUtils.isEmpty(noteBook.getCid())) {
            noteBook.setCid(UUID.randomUUID().toString());
            noteBook.setCreateTime(System.currentTimeMillis());
            return saveNoteBook(noteBook);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // update returns the number of rows changed. When this owner has no row with the cid, the
        // result is false and nothing is inserted.
        return db.update(NoteDbHelper.TABLE_NOTEBOOK, toValues(noteBook), "owner = ? AND cid = ?",
                new String[]{owner, noteBook.getCid()}) > 0;
    }

    public boolean deleteNoteBook(NoteBook noteBook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes only this notebook's row. Rows whose pcid equals its cid are left in place.
        return db.delete(NoteDbHelper.TABLE_NOTEBOOK, "owner = ? AND cid = ?",
                new String[]{owner, noteBook.getCid()}) > 0;
    }

    private List<NoteBook> query(String selection, String[] args) {
        List<NoteBook> books = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(NoteDbHelper.TABLE_NOTEBOOK, null,
                selection, args, null, null, "top DESC, sort ASC, updateTime DESC");
        try {
            while (cursor.moveToNext()) {
                books.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    private ContentValues toValues(NoteBook book) {
        ContentValues values = new ContentValues();
        // The owner is always the DAO's current uid, whatever user the notebook came from.
        values.put("owner", owner);
        values.put("cid", book.getCid());
        values.put("pcid", book.getPcid());
        values.put("name", book.getName());
        values.put("introduce", book.getIntroduce());
        values.put("createTime", book.getCreateTime());
        values.put("updateTime", book.getUpdateTime());
        values.put("numCount", book.getNumCount());
        values.put("version", book.getVersion());
        values.put("editStatus", book.getEditStatus());
        values.put("openedState", book.getOpenedState());
        values.put("top", book.getTop());
        values.put("sort", book.getSort());
        values.put("level", book.getLevel());
        values.put("subNoteBookCount", book.getSubNoteBookCount());
        values.put("friendsGroupIds", book.getFriendsGroupIds());
        values.put("circleGroupIds", book.getCircleGroupIds());
        values.put("groupInfos", book.getGroupInfos());
        values.put("createrPuid", book.getCreaterPuid());
        values.put("deleted", book.getDeleted());
        values.put("usersGroupId", book.getUsersGroupId());
        values.put("deptIds", book.getDeptIds());
        return values;
    }

    private NoteBook fromCursor(Cursor c) {
        NoteBook book = new NoteBook();
        // Columns are looked up by name, so these names must match the notebook table built in
        // NoteDbHelper.onCreate.
        book.setCid(c.getString(c.getColumnIndex("cid")));
        book.setPcid(c.getString(c.getColumnIndex("pcid")));
        book.setName(c.getString(c.getColumnIndex("name")));
        book.setIntroduce(c.getString(c.getColumnIndex("introduce")));
        book.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
        book.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
        book.setNumCount(c.getInt(c.getColumnIndex("numCount")));
        book.setVersion(c.getInt(c.getColumnIndex("version")));
        book.setEditStatus(c.getInt(c.getColumnIndex("editStatus")));
        book.setOpenedState(c.getInt(c.getColumnIndex("openedState")));
        book.setTop(c.getInt(c.getColumnIndex("top")));
        // sort is read as a double to match the REAL column.
        book.setSort(c.getDouble(c.getColumnIndex("sort")));
        book.setLevel(c.getInt(c.getColumnIndex("level")));
        book.setSubNoteBookCount(c.getInt(c.getColumnIndex("subNoteBookCount")));
        book.setFriendsGroupIds(c.getString(c.getColumnIndex("friendsGroupIds")));
        book.setCircleGroupIds(c.getString(c.getColumnIndex("circleGroupIds")));
        book.setGroupInfos(c.getString(c.getColumnIndex("groupInfos")));
        book.setCreaterPuid(c.getString(c.getColumnIndex("createrPuid")));
        book.setDeleted(c.getInt(c.getColumnIndex("deleted")));
        book.setUsersGroupId(c.getString(c.getColumnIndex("usersGroupId")));
        book.setDeptIds(c.getString(c.getColumnIndex("deptIds")));
        return book;
    }
}
