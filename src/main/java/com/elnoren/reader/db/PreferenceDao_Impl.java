/*
 * Implements PreferenceDao over a RoomDatabase: inserts go through one EntityInsertionAdapter
 * whose INSERT OR REPLACE statement replaces any row with the same key, inside a transaction. The
 * lookup by userId returns a ComputableLiveData that runs the query on the database's query
 * executor. That LiveData registers a weak invalidation observer on the Preference table the first
 * time it computes, so any later write to the table makes it query again and emit the new row or
 * null.
 */
package com.elnoren.reader.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

/**
 * Provides an implementation for methods under PreferenceDao interface, in the style of Room's
 * generated code.
 */
@SuppressWarnings("unchecked")
public class PreferenceDao_Impl implements PreferenceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPreference;

  public PreferenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes 1 to 6 follow the column order of the INSERT text; the three ints are bound as
    // longs, and the strings are bound as NULL when unset.
    this.__insertionAdapterOfPreference = new EntityInsertionAdapter<Preference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Preference`(`userId`,`style`,`textLevel`,`brightness`,`fontId_ZH`,`fontId_EN`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Preference value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        stmt.bindLong(2, value.getStyle());
        stmt.bindLong(3, value.getTextLevel());
        stmt.bindLong(4, value.getBrightness());
        if (value.getFontId_ZH() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFontId_ZH());
        }
        if (value.getFontId_EN() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFontId_EN());
        }
      }
    };
  }

  @Override
  public long insertOrReplace(final Preference preference) {
    // The write commits only if insertAndReturnId returns without throwing; on an exception,
    // endTransaction rolls it back and the exception propagates to the caller.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPreference.insertAndReturnId(preference);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Preference> getPreference(String userId) {
    final String _sql = "select * from Preference where userId = ?";
    // Acquired once per call and bound now; every recompute of the returned LiveData reuses this
    // same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    // Recomputed on the query executor whenever the Preference table changes.
    return new ComputableLiveData<Preference>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected Preference compute() {
        // Created and registered on the first compute only, so repeated recomputes add one
        // observer; with addWeakObserver the tracker does not keep it alive.
        if (_observer == null) {
          _observer = new Observer("Preference") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Preference _result;
          // When the user has no row, the result is null rather than an empty Preference.
          if (_cursor.moveToFirst()) {
            _result = new Preference();
            _result.setUserId(_cursor.getString(_cursor.getColumnIndexOrThrow("userId")));
            _result.setStyle(_cursor.getInt(_cursor.getColumnIndexOrThrow("style")));
            _result.setTextLevel(_cursor.getInt(_cursor.getColumnIndexOrThrow("textLevel")));
            _result.setBrightness(_cursor.getInt(_cursor.getColumnIndexOrThrow("brightness")));
            _result.setFontId_ZH(_cursor.getString(_cursor.getColumnIndexOrThrow("fontId_ZH")));
            _result.setFontId_EN(_cursor.getString(_cursor.getColumnIndexOrThrow("fontId_EN")));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
