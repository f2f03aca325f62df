package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.AppDbHelper;
import com.gartetor.common.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Unsent reply drafts of one user in the app database, keyed by what they answer (e.g.
 * "notice_" + notice id). A draft is a map of its parts ("replyContent", "images", ...) kept as
 * json.
 */
public class ReplyDraftDao {

    private static final String TABLE = "reply_draft";
    /**
     * The primary key on (userId, draftKey) is what lets saveDraft replace a draft with INSERT OR
     * REPLACE.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "userId TEXT, draftKey TEXT, json TEXT, PRIMARY KEY (userId, draftKey))";

    private final SQLiteDatabase db;
    private final String userId;

    public static ReplyDraftDao getInstance(Context context, String userId) {
        return new ReplyDraftDao(context, userId);
    }

    private ReplyDraftDao(Context context, String userId) {
        this.userId = userId;
        db = AppDbHelper.getInstance(context).getWritableDb();
        // Runs for every instance; IF NOT EXISTS makes repeats harmless.
        db.execSQL(CREATE);
    }

    /**
     * The draft stored under the key, or null.
     */
    public Map<String, String> getDraft(String key) {
        // Keys are scoped to userId, so a draft saved under the same key by another user is never
        // returned.
        Cursor cursor = db.query(TABLE, new String[]{"json"}, "userId = ? AND draftKey = ?",
                new String[]{userId, key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return JsonParser.getInstance().fromJson(cursor.getString(0),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the draft under the key, replacing the one there.
     */
    public void saveDraft(String key, Map<String, String> draft) {
        // Replaces the whole row, so parts missing from draft are lost.
        db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (userId, draftKey, json) VALUES (?, ?, ?)",
                new Object[]{userId, key, JsonParser.getInstance().toJson(draft)});
    }

    public void deleteDraft(String key) {
        // Deleting a key with no draft changes nothing.
        db.delete(TABLE, "userId = ? AND draftKey = ?", new String[]{userId, key});
    }
}
