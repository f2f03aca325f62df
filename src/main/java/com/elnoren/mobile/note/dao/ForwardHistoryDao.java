/*
 * Writes and reads forward_history rows for the uid that ApiUrls gives. save stores one row keyed
 * by owner, target type and target id, holding the NoteBook as JSON and the current time.
 * getHistories builds an IN clause with one placeholder per requested type and reads the rows back
 * newest first.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.common.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's recent forward targets (table forward_history of NoteDbHelper), newest
 * first; saving a target again moves it to the front.
 */
public class ForwardHistoryDao {

    /**
     * Records that something was saved into the notebook (target type 2).
     */
    public void save(Context context, NoteBook noteBook) {
        // The key (owner, targetType, targetId) with CONFLICT_REPLACE means a second save of the
        // same notebook overwrites its row with a new time. That moves it to the front instead of
        // adding a duplicate.
        ContentValues values = new ContentValues();
        values.put("owner", ApiUrls.getUid(context));
        values.put("targetType", 2);
        values.put("targetId", noteBook.getCid());
        values.put("json", JsonParser.getInstance().toJson(noteBook));
        values.put("time", System.currentTimeMillis());
        NoteDbHelper.getInstance(context).getWritableDatabase().insertWithOnConflict(
                NoteDbHelper.TABLE_FORWARD_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The newest targets of the given types, at most limit of them.
     */
    public List<ForwardHistory> getHistories(Context context, int[] types, int limit) {
        // Placeholders keep the values bound. For example, types {1, 2} gives "owner = ? AND
        // targetType IN (?, ?)" with args [uid, "1", "2"].
        StringBuilder selection = new StringBuilder("owner = ? AND targetType IN (");
        String[] args = new String[types.length + 1];
        args[0] = ApiUrls.getUid(context);
        for (int i = 0; i < types.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
            args[i + 1] = String.valueOf(types[i]);
        }
        selection.append(")");
        List<ForwardHistory> histories = new ArrayList<>();
        // "time DESC" puts the newest first, and limit becomes the SQL LIMIT.
        Cursor c = NoteDbHelper.getInstance(context).getReadableDatabase().query(
                NoteDbHelper.TABLE_FORWARD_HISTORY, null, selection.toString(), args, null, null,
                "time DESC", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                ForwardHistory history = new ForwardHistory();
                // Only targetType and json are copied; targetId and time stay in the table.
                history.setTargetType(c.getInt(c.getColumnIndex("targetType")));
                history.setJson(c.getString(c.getColumnIndex("json")));
                histories.add(history);
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            c.close();
        }
        return histories;
    }
}
