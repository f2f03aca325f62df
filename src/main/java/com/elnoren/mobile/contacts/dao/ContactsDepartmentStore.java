/*
 * Keeps organization departments (custom other than 1) and user teams (custom 1) in one SQLite
 * table of id, pid, fid, name, custom, level and the full Gson JSON. The extra columns are used
 * only for filtering and sorting; every query reads back just the JSON and rebuilds the objects
 * from it. Writes replace on id conflict, and reset clears the organization rows while keeping the
 * teams.
 */
package com.elnoren.mobile.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of departments: the organization tree (custom 0) and the user's own teams
 * (custom 1). Each row keeps the department's JSON beside the columns it is looked up by.
 */
public class ContactsDepartmentStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "contacts_dept.db";
    private static final String TABLE = "dept";
    /**
     * Only the JSON column is selected, because query rebuilds each department from it alone.
     */
    private static final String COLUMNS = "json";
    /**
     * A root is a department with no pid, or whose parent is not stored here; for example, a row
     * with pid 5 counts as a root when no row has id 5. The subquery skips null ids, because a
     * NULL in a NOT IN list would leave the test unknown and no row would match.
     */
    private static final String ROOT = "(pid IS NULL OR pid NOT IN (SELECT id FROM " + TABLE + " WHERE id IS NOT NULL))";

    private static ContactsDepartmentStore instance;
    private final Gson gson = new Gson();

    /**
     * One helper is shared process-wide, built on the application context so that no Activity is
     * held by the static field.
     */
    public static synchronized ContactsDepartmentStore getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsDepartmentStore(context.getApplicationContext());
        }
        return instance;
    }

    private ContactsDepartmentStore(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, pid TEXT, fid TEXT, name TEXT, "
                + "custom INTEGER, level INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored department, teams included, and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Removes the organization departments and keeps the user's own teams. */
    public void reset() {
        getWritableDatabase().delete(TABLE, "custom <> 1", null);
    }

    public void insertAll(List<ContactsDepartmentInfo> depts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContactsDepartmentInfo dept : depts) {
                // A row with the same id is replaced whole. The single transaction makes the batch
                // all or nothing and avoids a commit per row.
                db.insertWithOnConflict(TABLE, null, toValues(dept), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void save(ContactsDepartmentInfo dept) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(dept), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public ContactsDepartmentInfo getDepartment(String id) {
        List<ContactsDepartmentInfo> list = query("id = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ContactsDepartmentInfo> getChildren(String id) {
        return query("pid = ?", new String[]{id});
    }

    public List<ContactsDepartmentInfo> getDepts(boolean org) {
        return getRootDepts(org);
    }

    public List<ContactsDepartmentInfo> getDepts(boolean org, String fid) {
        return getRootDepts(org, fid);
    }

    /** Top departments of the organization (org true) or of the user's teams (org false). */
    public List<ContactsDepartmentInfo> getRootDepts(boolean org) {
        return query(ROOT + " AND " + customClause(org), null);
    }

    /** Top departments of one unit. */
    public List<ContactsDepartmentInfo> getRootDepts(boolean org, String fid) {
        return query(ROOT + " AND " + customClause(org) + " AND fid = ?", new String[]{fid});
    }

    public List<ContactsDepartmentInfo> search(String keyword, boolean org) {
        // The keyword is wrapped in % so it matches anywhere in the name; a % or _ inside the
        // keyword also acts as a wildcard. SQLite LIKE ignores case only for ASCII letters.
        return query("name LIKE ? AND " + customClause(org), new String[]{"%" + keyword + "%"});
    }

    private String customClause(boolean org) {
        // Any custom value other than 1 counts as part of the organization.
        return org ? "custom <> 1" : "custom = 1";
    }

    private ContentValues toValues(ContactsDepartmentInfo dept) {
        ContentValues values = new ContentValues();
        values.put("id", dept.getId());
        values.put("pid", dept.getPid());
        values.put("fid", dept.getFid());
        values.put("name", dept.getName());
        values.put("custom", dept.getCustom());
        values.put("level", dept.getLevel());
        // The JSON is the full object, unread counts included, and it is what reads return.
        values.put("json", gson.toJson(dept));
        return values;
    }

    private List<ContactsDepartmentInfo> query(String selection, String[] args) {
        List<ContactsDepartmentInfo> list = new ArrayList<>();
        // Results are ordered by level, then by name within each level.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMNS}, selection, args, null, null, "level, name");
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), ContactsDepartmentInfo.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
