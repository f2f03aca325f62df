/*
 * Implements ReadingRecordDao over a RoomDatabase. insertOrReplace writes a row keyed by userId
 * and bookId through INSERT OR REPLACE inside a transaction. getReadingRecord returns LiveData
 * whose query runs on the query executor and reruns whenever the ReadingRecord table is
 * invalidated.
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
 * Provides an implementation for methods under ReadingRecordDao interface, in the style of Room's
 * generated code.
 */
@SuppressWarnings("unchecked")
public class ReadingRecordDao_Impl implements ReadingRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReadingRecord;

  public ReadingRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadingRecord = new EntityInsertionAdapter<ReadingRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ReadingRecord`(`userId`,`bookId`,`pageNumber`,`pageCount`,`mark`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
        // userId and bookId are bound without a null check because the entity marks both NonNull;
        // only mark may be bound as NULL.
        stmt.bindString(1, value.getUserId());
        stmt.bindString(2, value.getBookId());
        stmt.bindLong(3, value.getPageNumber());
        stmt.bindLong(4, value.getPageCount());
        if (value.getMark() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMark());
        }
      }
    };
  }

  @Override
  public long insertOrReplace(final ReadingRecord record) {
    // A failure inside rolls back at endTransaction, and the exception reaches the caller, which
    // for ReaderDataSource is its executor thread.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfReadingRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<ReadingRecord> getReadingRecord(String userId, String bookId) {
    final String _sql = "select * from ReadingRecord where userId = ? and bookId = ?";
    // There is one bind slot per placeholder; a null userId or bookId binds NULL, and since = NULL
    // matches nothing in SQL, the LiveData then yields null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    if (bookId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, bookId);
    }
    // Recomputed on the query executor whenever the ReadingRecord table changes.
    return new ComputableLiveData<ReadingRecord>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected ReadingRecord compute() {
        // The observer is created and registered on the first compute only; its invalidate call
        // schedules another compute on the query executor.
        if (_observer == null) {
          _observer = new Observer("ReadingRecord") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // No row for the pair means no record has been saved yet, so null is emitted.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // The arguments follow the constructor's order: userId, bookId, pageNumber, pageCount,
          // mark.
          return new ReadingRecord(_cursor.getString(_cursor.getColumnIndexOrThrow("userId")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("bookId")),
              _cursor.getInt(_cursor.getColumnIndexOrThrow("pageNumber")),
              _cursor.getInt(_cursor.getColumnIndexOrThrow("pageCount")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("mark")));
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
