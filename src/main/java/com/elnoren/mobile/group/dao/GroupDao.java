/*
 * Holds the app's shared writable database and the user id it was made for. getInstance builds a
 * new object on each call rather than keeping one.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.AppDbHelper;

/**
 * The groups of one user in the app database.
 */
public class GroupDao {

    private final SQLiteDatabase db;
    private final String userId;

    public static GroupDao getInstance(Context context, String userId) {
        return new GroupDao(context, userId);
    }

    private GroupDao(Context context, String userId) {
        this.userId = userId;
        db = AppDbHelper.getInstance(context).getWritableDb();
    }
}
