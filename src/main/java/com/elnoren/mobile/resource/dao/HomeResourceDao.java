package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.resource.home.HomeResource;

/**
 * The home_resource table: the resources on each user's home list, one row per user, cataid and
 * key. The table is created here on first use.
 */
public class HomeResourceDao extends BaseDao {

    /**
     * There is no key or unique constraint. One row per user, cataid and key holds only because
     * save deletes before inserting.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS home_resource ("
            + "userId TEXT, cataid TEXT, key TEXT, updateTime INTEGER, resourceJson TEXT)";

    public HomeResourceDao(Context context) {
        super(context);
        // Runs on every construction. IF NOT EXISTS makes the repeat harmless.
        dbHelper.getWritableDb().execSQL(CREATE_TABLE);
    }

    /** Stores the item, replacing the row of the same user, cataid and key. */
    public boolean save(HomeResource resource) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            // Removes the earlier row of the same triple, so a save always replaces and never
            // duplicates.
            db.delete("home_resource", "userId = ? AND cataid = ? AND key = ?",
                    new String[]{resource.getUserId(), resource.getCataid(), resource.getKey()});
            ContentValues values = new ContentValues();
            values.put("userId", resource.getUserId());
            values.put("cataid", resource.getCataid());
            values.put("key", resource.getKey());
            values.put("updateTime", resource.getUpdateTime());
            values.put("resourceJson", resource.getResourceJson());
            // insert returns -1 on failure, so any row id of 0 or more counts as stored.
            return db.insert("home_resource", null, values) >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
