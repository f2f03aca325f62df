/*
 * Stores and reads BookFont rows in the `bookFont` table of a Room database, using SQL written out
 * in this class. The constructor builds four helpers, all tied to the same RoomDatabase: an
 * insertion adapter, a delete adapter, an update adapter and a shared delete-by-id statement. Each
 * write method runs one of them in its own transaction, which is committed only when the call
 * returns without throwing. Inserts and updates share bindColumns, and reads go through query,
 * which maps columns by name into new BookFont objects.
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

import com.elnoren.reader.epub.BookFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides an implementation for methods under BookFontDao interface, written like the Room output
 * of {@link NoteDaoImpl}.
 */
@SuppressWarnings("unchecked")
public class BookFontDaoImpl implements BookFontDao {
  /**
   * Fixes bind indexes 1 to 11 in bindColumns. The order here, the insert placeholders and the
   * update SET list must stay in step, so a new column needs a placeholder and a bind at the same
   * position.
   */
  private static final String COLUMNS = "`id`,`name`,`downloadLink`,`fileSize`,`objectId`,`suffix`,`image_2x`,`image_3x`,`breakPoint`,`fontPath`,`downLoadState`";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBookFont;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookFont;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookFont;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBookFontById;

  public BookFontDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE: a row with the same id is removed and the new values are written, so this insert
    // never fails on a duplicate id.
    this.__insertionAdapterOfBookFont = new EntityInsertionAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bookFont`(" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookFont value) {
        bindColumns(stmt, value);
      }
    };
    // Deletes by id only; no other field of the passed BookFont is read.
    this.__deletionAdapterOfBookFont = new EntityDeletionOrUpdateAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bookFont` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookFont value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Parameters 1 to 11 come from bindColumns and parameter 12 is the WHERE key. Both read the
    // entity's id, so the id is set to itself. With OR ABORT, a constraint conflict throws, and
    // the surrounding transaction is then ended without being committed.
    this.__updateAdapterOfBookFont = new EntityDeletionOrUpdateAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookFont` SET `id` = ?,`name` = ?,`downloadLink` = ?,`fileSize` = ?,`objectId` = ?,`suffix` = ?,`image_2x` = ?,`image_3x` = ?,`breakPoint` = ?,`fontPath` = ?,`downLoadState` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookFont value) {
        bindColumns(stmt, value);
        stmt.bindLong(12, value.getId());
      }
    };
    // Compiled once and reused by deleteBookFontById. SQLite matches table names without regard to
    // case, so BookFont here reaches the `bookFont` table.
    this.__preparedStmtOfDeleteBookFontById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from BookFont where id = ?";
      }
    };
  }

  // Binds the 11 columns in COLUMNS order; null strings are bound as NULL.
  private static void bindColumns(SupportSQLiteStatement stmt, BookFont value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getName());
    bindString(stmt, 3, value.getDownloadLink());
    stmt.bindLong(4, value.getFileSize());
    bindString(stmt, 5, value.getObjectId());
    bindString(stmt, 6, value.getSuffix());
    bindString(stmt, 7, value.getImage_2x());
    bindString(stmt, 8, value.getImage_3x());
    stmt.bindLong(9, value.getBreakPoint());
    bindString(stmt, 10, value.getFontPath());
    stmt.bindLong(11, value.getDownLoadState());
  }

  /**
   * Takes SupportSQLiteProgram so one helper fills both write statements and RoomSQLiteQuery
   * reads; a null value goes through bindNull rather than bindString.
   */
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public List<BookFont> getAllBookFonts() {
    // No filter and no ORDER BY, so rows come in whatever order SQLite returns them; an empty
    // table gives an empty list, not null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from BookFont", 0);
    return query(_statement);
  }

  @Override
  public BookFont findBookFontByObjectId(String objectId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from BookFont where objectId = ?", 1);
    // A null objectId binds NULL, and `objectId = NULL` matches no row, so the method then returns
    // null.
    bindString(_statement, 1, objectId);
    List<BookFont> _result = query(_statement);
    // Only the first row is kept. With no ORDER BY, which row comes first among several sharing an
    // objectId is not fixed.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int updateBookFont(final BookFont bookFont) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, 0 when no row has this id.
      int _total = __updateAdapterOfBookFont.handle(bookFont);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateBookFonts(final List<BookFont> bookFonts) {
    __db.beginTransaction();
    try {
      // Runs the same UPDATE for each entity and sums the counts. For example, three fonts of
      // which one has no stored row give 2. All of them commit or roll back together because they
      // share this transaction.
      int _total = __updateAdapterOfBookFont.handleMultiple(bookFonts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateBookFontsArray(final BookFont... bookFonts) {
    __db.beginTransaction();
    try {
      // Same as the list form, over the varargs array.
      int _total = __updateAdapterOfBookFont.handleMultiple(bookFonts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertBookFont(final BookFont bookFont) {
    // Delegates to the replacing insert, so a duplicate id overwrites the stored row instead of
    // failing.
    return insertOrReplaceBookFont(bookFont);
  }

  @Override
  public long insertOrReplaceBookFont(final BookFont bookFont) {
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the SQLite rowid of the written row.
      long _result = __insertionAdapterOfBookFont.insertAndReturnId(bookFont);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteBookFont(final BookFont bookFont) {
    __db.beginTransaction();
    try {
      int _total = __deletionAdapterOfBookFont.handle(bookFont);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteBookFontById(int id) {
    // The shared statement is taken before the transaction and handed back in finally, after
    // endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookFontById.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      // The number of rows deleted, 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBookFontById.release(_stmt);
    }
  }

  // Runs the query and reads every row into a BookFont; the cursor and query are always released.
  private List<BookFont> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once by name, before the loop. getColumnIndexOrThrow throws if any
      // of the 11 columns is absent, so every query passed in must select all of them.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDownloadLink = _cursor.getColumnIndexOrThrow("downloadLink");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
      final int _cursorIndexOfImage2x = _cursor.getColumnIndexOrThrow("image_2x");
      final int _cursorIndexOfImage3x = _cursor.getColumnIndexOrThrow("image_3x");
      final int _cursorIndexOfBreakPoint = _cursor.getColumnIndexOrThrow("breakPoint");
      final int _cursorIndexOfFontPath = _cursor.getColumnIndexOrThrow("fontPath");
      final int _cursorIndexOfDownLoadState = _cursor.getColumnIndexOrThrow("downLoadState");
      // getCount presizes the list to the number of rows.
      final List<BookFont> _result = new ArrayList<BookFont>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookFont _item = new BookFont();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setDownloadLink(_cursor.getString(_cursorIndexOfDownloadLink));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _item.setSuffix(_cursor.getString(_cursorIndexOfSuffix));
        _item.setImage_2x(_cursor.getString(_cursorIndexOfImage2x));
        _item.setImage_3x(_cursor.getString(_cursorIndexOfImage3x));
        _item.setBreakPoint(_cursor.getLong(_cursorIndexOfBreakPoint));
        _item.setFontPath(_cursor.getString(_cursorIndexOfFontPath));
        _item.setDownLoadState(_cursor.getInt(_cursorIndexOfDownLoadState));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // release returns the RoomSQLiteQuery to Room's pool, so callers must not touch the
      // statement after query returns.
      _statement.release();
    }
  }
}
