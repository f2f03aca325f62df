package com.elnoren.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.AppDbHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.Resource;

/**
 * Records the resources a user opened lately (courses, subjects, web links...) in the
 * recent_resource table, one row per user, cataid and key with the time it was last opened.
 */
public class NoteBookMoveHelper {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS recent_resource ("
            + "owner TEXT, cataId TEXT, key TEXT, content TEXT, openTime INTEGER)";

    private static final NoteBookMoveHelper INSTANCE = new NoteBookMoveHelper();

    public static NoteBookMoveHelper getInstance() {
        return INSTANCE;
    }

    /** Stores res as opened now by the current user. */
    public void record(Context context, Resource res) {
        String owner = LoginManager.getInstance(context).getCurrentUser().getId();
        if (owner == null || res.getCataid() == null || res.getKey() == null) {
            return;
        }
        SQLiteDatabase db = AppDbHelper.getInstance(context).getWritableDb();
        db.execSQL(CREATE_TABLE);
        db.delete("recent_resource", "owner = ? AND cataId = ? AND key = ?",
                new String[]{owner, res.getCataid(), res.getKey()});
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("cataId", res.getCataid());
        values.put("key", res.getKey());
        values.put("content", res.getContent());
        values.put("openTime", System.currentTimeMillis());
        db.insert("recent_resource", null, values);
    }
}
