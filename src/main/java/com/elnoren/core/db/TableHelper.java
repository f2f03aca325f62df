package com.elnoren.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.DatabaseTable;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates, drops and completes tables from their DatabaseTable description.
 */
public class TableHelper {

    public static void createTable(SQLiteDatabase db, DatabaseTable table, String tableName) {
        String[] names = table.getColumnNames();
        String[] types = table.getColumnTypes();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            // Types carry their own leading space, so names {"id","title"} and types {" INTEGER
            // PRIMARY KEY"," TEXT"} give "id INTEGER PRIMARY KEY, title TEXT"; a types array
            // shorter than names throws ArrayIndexOutOfBoundsException.
            sql.append(names[i]).append(types[i]);
        }
        db.execSQL(sql.append(")").toString());
        String[] indexes = table.getIndexColumns();
        if (indexes != null) {
            for (String column : indexes) {
                // The index is named idx_<table>_<column>, for example idx_books_title, so a
                // repeated call meets IF NOT EXISTS and creates nothing.
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + tableName + "_" + column
                        + " ON " + tableName + " (" + column + ")");
            }
        }
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Creates the table if it is missing and adds the columns an older copy lacks.
     */
    public static void ensureTable(SQLiteDatabase db, DatabaseTable table, String tableName) {
        createTable(db, table, tableName);
        Set<String> present = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        String[] names = table.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (!present.contains(names[i])) {
                // ADD COLUMN appends at the end, so an upgraded table's physical column order can
                // differ from getColumnNames.
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + names[i] + table.getColumnTypes()[i]);
            }
        }
    }
}
