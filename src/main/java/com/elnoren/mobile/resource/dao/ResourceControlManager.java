package com.elnoren.mobile.resource.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.dao.AppDbHelper;
import com.elnoren.mobile.resource.ResControl;

/**
 * The login rules of the resource categories, kept in the res_control table (created here on
 * first use).
 */
public class ResourceControlManager {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS res_control ("
            + "cataid TEXT PRIMARY KEY, needLogin INTEGER, loginId INTEGER)";

    private static ResourceControlManager instance;

    private final AppDbHelper dbHelper;

    public static synchronized ResourceControlManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to an activity.
            instance = new ResourceControlManager(context.getApplicationContext());
        }
        return instance;
    }

    private ResourceControlManager(Context context) {
        dbHelper = AppDbHelper.getInstance(context);
        // The table is created on the first getInstance, before any query can run.
        dbHelper.getWritableDb().execSQL(CREATE_TABLE);
    }

    /** The rule of the category, or null when it has none. */
    public ResControl getControl(String cataid) {
        Cursor cursor = dbHelper.getReadableDb().query("res_control",
                new String[]{"cataid", "needLogin", "loginId"}, "cataid = ?", new String[]{cataid},
                null, null, null);
        try {
            // Indexes 0, 1 and 2 follow the projection above: cataid, needLogin, loginId.
            return cursor.moveToFirst() ? new ResControl(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)) : null;
        } finally {
            cursor.close();
        }
    }
}
