package com.elnoren.mobile.dao;

import android.content.Context;

/**
 * Base of the DAOs on the app's database.
 */
public class BaseDao {

    protected AppDbHelper dbHelper;

    public BaseDao(Context context) {
        // All DAOs share this one helper and its database.
        dbHelper = AppDbHelper.getInstance(context);
    }
}
