/*
 * Checks whether a book's ssid has a row in the shelf table.
 */
package com.elnoren.dao;

import android.database.Cursor;

import com.elnoren.util.SettingsChangedListener;

/**
 * The books on the user's shelf.
 */
public class ShelfDao {

    public boolean isExist(String ssid) {
        try (Cursor c = SettingsChangedListener.getDatabase().rawQuery("SELECT ssid FROM shelf WHERE ssid = ?", new String[]{ssid})) {
            // True when at least one row matches.
            return c.moveToFirst();
        }
    }
}
