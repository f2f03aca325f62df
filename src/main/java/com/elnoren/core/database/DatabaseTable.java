package com.elnoren.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes one table: its name, columns (names and SQL types, in the same order), indexed
 * columns and how it upgrades. TableHelper builds the SQL from it.
 */
public abstract class DatabaseTable {

    /**
     * TableHelper takes the table name as an argument, so one description can serve several
     * tables.
     */
    public abstract String getTableName();

    /**
     * Put into SQL unquoted, so each must be a plain SQL identifier.
     */
    public abstract String[] getColumnNames();

    /** SQL types, each with a leading space, lined up with getColumnNames. */
    public abstract String[] getColumnTypes();

    /** Columns to index, or null for none. */
    public abstract String[] getIndexColumns();

    /** Returns true when it rebuilt the table for the new version. */
    public abstract boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
