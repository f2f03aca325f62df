package com.elnoren.mobile.notify.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elnoren.mobile.dao.AppDbHelper;
import com.elnoren.mobile.notify.NotifyHistory;
import com.gartetor.common.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notice receiver history, one row per user, receiver id and target type, in the app
 * database. A type 6 row (several receivers sent together) keeps its members as the json.
 */
public class NotifyHistoryLoader {

    private static final String TABLE = "notify_history";
    /**
     * The key includes targetType, so the same id under two types makes two rows. Type 6 ids come
     * from createReceverGroupId, which must run before a group entry is saved.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "userId TEXT, id TEXT, targetType INTEGER, json TEXT, updateTime INTEGER, "
            + "PRIMARY KEY (userId, id, targetType))";

    private final SQLiteDatabase db;

    public NotifyHistoryLoader(Context context) {
        db = AppDbHelper.getInstance(context).getWritableDb();
        // IF NOT EXISTS makes running this on every construction harmless.
        db.execSQL(CREATE);
    }

    /**
     * Stores the entry, replacing an earlier one for the same receiver, so its time is renewed.
     */
    public void saveHistory(NotifyHistory history) {
        ContentValues values = new ContentValues();
        values.put("userId", history.getUserId());
        values.put("id", history.getId());
        values.put("targetType", history.getTargetType());
        values.put("json", history.getJson());
        values.put("updateTime", history.getUpdateTime());
        // Replace deletes the row with the same key and inserts this one, so both json and
        // updateTime come from the new entry.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The user's entries, oldest first.
     */
    public List<NotifyHistory> getHistories(String userId) {
        List<NotifyHistory> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE, null, "userId = ?", new String[]{userId}, null, null, "updateTime ASC");
        try {
            while (cursor.moveToNext()) {
                NotifyHistory history = new NotifyHistory();
                history.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                history.setId(cursor.getString(cursor.getColumnIndex("id")));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex("targetType")));
                history.setJson(cursor.getString(cursor.getColumnIndex("json")));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                // A type 6 row's json must be a JSON array of NotifyHistory, and its members are
                // rebuilt from it here.
                if (history.getTargetType() == 6) {
                    List<NotifyHistory> members = JsonParser.getInstance().fromJson(history.getJson(),
                            new TypeToken<ArrayList<NotifyHistory>>() {
                            }.getType());
                    history.setListReceverGroup(members);
                }
                list.add(history);
            }
        } finally {
            // Closed in finally so that a failure while reading rows doesn't leave the cursor
            // open.
            cursor.close();
        }
        return list;
    }

    /**
     * The user's entries for the history list of the receiver pickers, newest first.
     */
    public List<NotifyHistory> getHistoryList(String userId) {
        List<NotifyHistory> list = getHistories(userId);
        // Reverses the ascending query. Entries with equal updateTime have no fixed order.
        Collections.reverse(list);
        return list;
    }

    public void deleteHistory(String userId, String id, int targetType) {
        // targetType is bound as text. The column's INTEGER affinity converts it, so "3" still
        // matches 3.
        db.delete(TABLE, "userId = ? AND id = ? AND targetType = ?",
                new String[]{userId, id, String.valueOf(targetType)});
    }
}
