/*
 * Implements MarkDao over the `bookMark` table with SQL written out here and Room's adapter
 * classes. The constructor prepares several helpers, all bound to one RoomDatabase: two insert
 * adapters that differ only in conflict handling, a delete adapter, an update adapter and a
 * delete-by-book statement. Writes share bindColumns and run each in a transaction that is
 * committed only on normal return. The three list queries bind their filters and hand off to
 * query, which maps rows by column name into new BookMarks objects.
 */
package com.elnoren.reader.epub.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.reader.epub.mark.BookMarks;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides an implementation for methods under MarkDao interface, written like the Room output
 * of {@link NoteDaoImpl}.
 */
@SuppressWarnings("unchecked")
public class MarkDaoImpl implements MarkDao {
  /**
   * Fixes bind indexes 1 to 10 in bindColumns. It must match the insert placeholders and the SET
   * list of the update. uuid comes first and is also the key used by delete and update.
   */
  private static final String COLUMNS = "`uuid`,`bookId`,`userId`,`content`,`fileId`,`contentId`,`offset`,`createTime`,`version`,`operation`";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBookMarks;

  /**
   * Second insertion adapter, used by insertOrReplace; the _1 suffix only tells it apart from the
   * ABORT adapter above it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookMarks_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookMarks;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookMarks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndUuid;

  public MarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookMarks = new EntityInsertionAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: inserting a uuid that is already stored throws, and the stored row is left as
        // it was.
        return "INSERT OR ABORT INTO `bookMark`(" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindColumns(stmt, value);
      }
    };
    this.__insertionAdapterOfBookMarks_1 = new EntityInsertionAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row with the same uuid is removed and replaced by the new values.
        return "INSERT OR REPLACE INTO `bookMark`(" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfBookMarks = new EntityDeletionOrUpdateAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // Deletes by uuid alone; no other field of the entity is read.
        return "DELETE FROM `bookMark` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindString(stmt, 1, value.getUuid());
      }
    };
    this.__updateAdapterOfBookMarks = new EntityDeletionOrUpdateAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookMark` SET `uuid` = ?,`bookId` = ?,`userId` = ?,`content` = ?,`fileId` = ?,`contentId` = ?,`offset` = ?,`createTime` = ?,`version` = ?,`operation` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindColumns(stmt, value);
        // Parameter 11, the WHERE key, comes from the same getUuid as parameter 1. An entity whose
        // uuid was changed therefore looks for a row under the new value, not the old one.
        bindString(stmt, 11, value.getUuid());
      }
    };
    this.__preparedStmtOfDeleteByBookAndUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the delete adapter, this also requires bookId to match, so a uuid stored under
        // another book is left alone.
        return "delete from bookMark where bookId = ? and uuid = ?";
      }
    };
  }

  // Binds the 10 columns in COLUMNS order; null strings are bound as NULL.
  private static void bindColumns(SupportSQLiteStatement stmt, BookMarks value) {
    bindString(stmt, 1, value.getUuid());
    bindString(stmt, 2, value.getBookId());
    bindString(stmt, 3, value.getUserId());
    bindString(stmt, 4, value.getContent());
    stmt.bindLong(5, value.getFileId());
    stmt.bindLong(6, value.getContentId());
    stmt.bindLong(7, value.getOffset());
    stmt.bindLong(8, value.getCreateTime());
    stmt.bindLong(9, value.getVersion());
    stmt.bindLong(10, value.getOperation());
  }

  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long insert(final BookMarks bookMarks) {
    __db.beginTransaction();
    try {
      // Returns the new rowid. A duplicate uuid throws out of insertAndReturnId, and the
      // transaction is then ended without being marked successful.
      long _result = __insertionAdapterOfBookMarks.insertAndReturnId(bookMarks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(final BookMarks bookMarks) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBookMarks_1.insertAndReturnId(bookMarks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final BookMarks bookMarks) {
    __db.beginTransaction();
    try {
      // The number of rows removed, 0 when the uuid is not stored.
      int _total = __deletionAdapterOfBookMarks.handle(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BookMarks bookMarks) {
    __db.beginTransaction();
    try {
      // The number of rows updated. 0 means no row has this uuid and is returned, not thrown.
      int _total = __updateAdapterOfBookMarks.handle(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByBookAndUuid(String bookId, String uuid) {
    // The shared statement is handed back in finally, after endTransaction, so it returns for
    // reuse even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookAndUuid.acquire();
    __db.beginTransaction();
    try {
      // A null bookId or uuid binds NULL, which `= ?` never matches, so nothing is deleted and 0
      // is returned.
      bindString(_stmt, 1, bookId);
      bindString(_stmt, 2, uuid);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBookAndUuid.release(_stmt);
    }
  }

  @Override
  public List<BookMarks> queryBookMarksExcludingOperation(String bookId, String userId, int operation) {
    // Example: MarkDatabase passes 2, the ordinal of DELETE. Rows with operation 0 or 1 are kept
    // and deleted ones are left out, sorted by fileId ascending, then newest createTime first.
    final String _sql = "select * from bookMark where bookId = ? and userId = ? and operation != ? order by fileId asc , createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    bindString(_statement, 1, bookId);
    bindString(_statement, 2, userId);
    _statement.bindLong(3, operation);
    return query(_statement);
  }

  @Override
  public List<BookMarks> queryBookMarksByBookAndUser(String bookId, String userId) {
    final String _sql = "select * from bookMark where bookId = ? and userId = ? order by fileId asc , createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindString(_statement, 1, bookId);
    bindString(_statement, 2, userId);
    return query(_statement);
  }

  @Override
  public List<BookMarks> queryBookMarksByBookWithoutUser(String bookId) {
    // The empty-string userId is written into the SQL, so only one parameter is bound.
    final String _sql = "select * from bookMark where bookId = ? and userId = '' order by fileId asc,createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindString(_statement, 1, bookId);
    return query(_statement);
  }

  // Runs the query and reads every row into a BookMarks; the cursor and query are always released.
  private List<BookMarks> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are fetched once by name. A missing column makes getColumnIndexOrThrow throw, and
      // the finally block still closes the cursor and releases the query.
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final List<BookMarks> _result = new ArrayList<BookMarks>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookMarks _item = new BookMarks();
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setBookId(_cursor.getString(_cursorIndexOfBookId));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        // fileId, contentId and offset are read as int and createTime and version as long,
        // matching the setter types of BookMarks.
        _item.setFileId(_cursor.getInt(_cursorIndexOfFileId));
        _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
        _item.setOffset(_cursor.getInt(_cursorIndexOfOffset));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setVersion(_cursor.getLong(_cursorIndexOfVersion));
        _item.setOperation(_cursor.getInt(_cursorIndexOfOperation));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
